package org.cyvitix.fate_tensura_addon.client.tohsaka;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.entity.tohsaka.SeatEntity;
import org.cyvitix.fate_tensura_addon.entity.tohsaka.SightBodyEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/**
 * Draws a sight body as a RemotePlayer puppet built from the body's recorded
 * look (profile, equipment, yaw, seated pose) and rendered through the vanilla
 * player renderer. The puppet is cached per body and rebuilt when the look tag
 * changes; rendering failures only skip the puppet for that frame.
 */
public class SightBodyRenderer extends EntityRenderer<SightBodyEntity> {

    /**
     * Weak keys: an entry lapses once its body is no longer referenced elsewhere.
     */
    private static final Map<SightBodyEntity, RemotePlayer> PUPPETS = new WeakHashMap<>();
    // the look tag each cached puppet was built from; a different tag rebuilds it
    private static final Map<SightBodyEntity, CompoundTag> BUILT_FROM = new WeakHashMap<>();

    public SightBodyRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.5f;
    }

    @Override
    public void render(SightBodyEntity body, float entityYaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        RemotePlayer puppet = puppet(body);
        if (puppet == null) return;
        EntityRenderer<? super RemotePlayer> renderer = Minecraft.getInstance().getEntityRenderDispatcher()
                .getRenderer(puppet);
        PoseStack.Pose top = pose.last();
        pose.pushPose();
        try {
            // Partial tick 0 is enough because the puppet's old and current rotations are equal.
            renderer.render(puppet, puppet.getYRot(), 0f, pose, buffers, light);
        } catch (RuntimeException ignored) {
            // a failing render skips the puppet for this frame
        }
        // Runs after the catch, so the stack stays balanced even when rendering throws.
        while (pose.last() != top) pose.popPose();
    }

    private static RemotePlayer puppet(SightBodyEntity body) {
        CompoundTag look = body.look();
        if (look.isEmpty() || !(body.level() instanceof ClientLevel level)) return null;
        // An identity check: a different tag object rebuilds the puppet, even with equal contents.
        if (PUPPETS.containsKey(body) && BUILT_FROM.get(body) == look) return PUPPETS.get(body);
        RemotePlayer puppet;
        try {
            puppet = new RemotePlayer(level, new GameProfile(look.getUUID("ProfileId"),
                    look.getString("ProfileName"))) {
                // the puppet always renders as a non-spectator
                @Override
                public boolean isSpectator() {
                    return false;
                }
            };
            CompoundTag equipment = look.getCompound("Equipment");
            // Only slots present in the tag are filled; the others stay empty.
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (equipment.contains(slot.getName()))
                    puppet.setItemSlot(slot, ItemStack.parseOptional(
                            level.registryAccess(), equipment.getCompound(slot.getName())));
            }
        } catch (RuntimeException e) {
            // Nothing is cached on failure, so the next frame tries again.
            return null;
        }
        // Place the puppet at the body with the recorded body and head yaw,
        // looking slightly downward.
        puppet.setPos(body.getX(), body.getY(), body.getZ());
        float yaw = look.getFloat("Yaw");
        puppet.setYRot(yaw);
        // Old values match the current ones, so no rotation is interpolated.
        puppet.yRotO = yaw;
        puppet.yBodyRotO = puppet.yBodyRot = yaw;
        puppet.yHeadRot = puppet.yHeadRotO = look.getFloat("HeadYaw");
        // A positive X rotation tilts the head downward.
        puppet.setXRot(25f);
        puppet.xRotO = 25f;
        puppet.setCustomNameVisible(false);
        if (look.getBoolean("Seated")) {
            try {
                SeatEntity seat = new SeatEntity(AllEntities.SEAT.get(), level);
                seat.setPos(body.getX(), body.getY(), body.getZ());
                puppet.startRiding(seat, true);
            } catch (RuntimeException ignored) {
                // no seat could be created: the puppet renders standing
            }
        }
        PUPPETS.put(body, puppet);
        BUILT_FROM.put(body, look);
        return puppet;
    }

    @Override
    public ResourceLocation getTextureLocation(SightBodyEntity entity) {
        // This is a fixed texture; the actual drawing uses the puppet's renderer.
        return ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
    }
}
