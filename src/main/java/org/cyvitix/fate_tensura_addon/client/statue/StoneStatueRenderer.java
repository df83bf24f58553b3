/*
 * Draws each statue as a stone-textured copy of a saved entity or player. puppet() caches one
 * client-only entity per statue in two weak maps and calls build() again only when the statue's
 * look() returns a different tag object. render() hands that puppet to its ordinary renderer
 * through a buffer source that sends every render type to one stone buffer and drops text. A
 * puppet whose renderer throws is cached as null, so the statue draws nothing until its look tag
 * is replaced.
 */
package org.cyvitix.fate_tensura_addon.client.statue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.entity.statue.StoneStatueEntity;
import org.slf4j.Logger;

/**
 * Renders the statue as a stone version of whatever it holds. A client-only copy of the entity is
 * drawn by its ordinary renderer, with every buffer redirected to the stone texture and text
 * render types suppressed.
 */
public class StoneStatueRenderer extends EntityRenderer<StoneStatueEntity> {

    private static final ResourceLocation STONE = ResourceLocation.withDefaultNamespace("textures/block/stone.png");
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Weak keys let an entry go once its statue is no longer referenced elsewhere. A key mapped to
     * null marks a puppet that failed to render.
     */
    private static final Map<StoneStatueEntity, Entity> PUPPETS = new WeakHashMap<>();
    /**
     * Holds the look tag each cached puppet was built from. puppet() compares it by reference, not
     * by content.
     */
    private static final Map<StoneStatueEntity, CompoundTag> BUILT_FROM = new WeakHashMap<>();
    /** A vertex sink that discards everything written to it. */
    private static final VertexConsumer NOTHING = new VertexConsumer() {
        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    };

    public StoneStatueRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.5F;
    }

    @Override
    public void render(StoneStatueEntity statue, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        Entity puppet = puppet(statue);
        if (puppet == null) return;

        // Every render type the puppet's renderer asks for, except text, gets the same cutout
        // buffer bound to the stone texture, so the model's UVs sample stone instead. Name tags
        // and other text go to the sink that discards them.
        MultiBufferSource stone = type -> text(type)
                ? NOTHING
                : bufferSource.getBuffer(RenderType.entityCutoutNoCull(STONE));

        EntityRenderer<? super Entity> renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(puppet);
        // The catch block pops back to this pose, undoing any poses a renderer pushed before it
        // threw, so the caller gets its stack back as it was.
        PoseStack.Pose top = poseStack.last();
        try {
            // With partial tick 0, interpolated values come from the previous-tick fields, which
            // build() sets equal to the current ones.
            renderer.render(puppet, puppet.getYRot(), 0.0F, poseStack, stone, packedLight);
        } catch (RuntimeException e) {
            // A failing renderer must not take the statue down. Its puppet is dropped until the
            // look changes.
            LOGGER.warn("Statue puppet failed to render", e);
            while (poseStack.last() != top) poseStack.popPose();
            // The key stays present and BUILT_FROM is unchanged, so puppet() keeps returning null
            // instead of rebuilding and failing again every frame.
            PUPPETS.put(statue, null);
        }
    }

    /** Text render types are recognised by the prefix of their string form. */
    private static boolean text(RenderType type) {
        return type.toString().startsWith("RenderType[text");
    }

    private static Entity puppet(StoneStatueEntity statue) {
        CompoundTag look = statue.look();
        if (look.isEmpty()) return null;
        // The puppet is reused only while the current look is the very tag object it was built
        // from. A new tag triggers a rebuild, even when its contents are equal.
        if (PUPPETS.containsKey(statue) && BUILT_FROM.get(statue) == look) return PUPPETS.get(statue);

        Entity puppet = build(statue, look);
        PUPPETS.put(statue, puppet);
        BUILT_FROM.put(statue, look);
        return puppet;
    }

    /** Rebuilds a client-side entity from the statue's saved look. */
    public static Entity build(Entity statue, CompoundTag look) {
        // Puppets exist only on the client, so a statue in a server level gets null.
        if (!(statue.level() instanceof ClientLevel level)) return null;
        Entity puppet;
        try {
            // A player look holds a profile id and name, plus equipment stored under each slot's
            // name. Any other look holds an entity type id under Type and that entity's saved data
            // under Data.
            if (look.getBoolean("Player")) {
                RemotePlayer player = new RemotePlayer(level,
                        new GameProfile(look.getUUID("ProfileId"), look.getString("ProfileName")));
                CompoundTag equipment = look.getCompound("Equipment");
                for (EquipmentSlot slot : EquipmentSlot.values())
                    if (equipment.contains(slot.getName()))
                        player.setItemSlot(slot,
                                ItemStack.parseOptional(level.registryAccess(), equipment.getCompound(slot.getName())));
                puppet = player;
            } else {
                EntityType<?> type = EntityType.byString(look.getString("Type")).orElse(null);
                if (type == null) return null;
                puppet = type.create(level);
                if (puppet == null) return null;
                puppet.load(look.getCompound("Data"));
            }
        } catch (RuntimeException ignored) {
            // Saved data that cannot be loaded leaves the statue without a puppet.
            return null;
        }

        // The puppet stands at the statue's position with the saved angles. Its previous-tick
        // angles are set to the same values, so nothing swings between frames.
        puppet.setPos(statue.getX(), statue.getY(), statue.getZ());
        float yaw = look.getFloat("Yaw");
        puppet.setYRot(yaw);
        puppet.yRotO = yaw;
        puppet.setXRot(look.getFloat("Pitch"));
        puppet.xRotO = puppet.getXRot();
        // These are cleared so that a saved invisible or named entity still draws as a plain
        // figure.
        puppet.setInvisible(false);
        puppet.setCustomNameVisible(false);
        if (puppet instanceof LivingEntity living) {
            // Full health and zeroed death and hurt timers keep the living renderer from drawing a
            // dying pose or a hurt tint.
            living.setHealth(living.getMaxHealth());
            living.deathTime = 0;
            living.hurtTime = 0;
            living.yBodyRotO = yaw;
            living.yBodyRot = yaw;
            living.yHeadRot = living.yHeadRotO = look.getFloat("HeadYaw");
        }
        return puppet;
    }

    @Override
    public ResourceLocation getTextureLocation(StoneStatueEntity statue) {
        return STONE;
    }
}
