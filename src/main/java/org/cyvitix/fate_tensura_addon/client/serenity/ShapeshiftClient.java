package org.cyvitix.fate_tensura_addon.client.serenity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.serenity.Shapeshift;
import org.jetbrains.annotations.Nullable;

/**
 * Client side of Shapeshift: a player disguise resolves to the target's skin from the local
 * player-info cache; an entity disguise hides the player's model and draws a stand-in entity
 * that follows the player.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class ShapeshiftClient {

    private ShapeshiftClient() {}

    /**
     * Returns null unless the tag is of kind "player" and carries a "Uuid", and also when there is
     * no connection or that UUID has no entry in this client's player-info list. So a target who
     * is offline or unknown here yields null.
     */
    @Nullable
    public static PlayerSkin skin(Player player) {
        CompoundTag disguise = Shapeshift.CLIENT.get(player.getId());
        if (disguise == null || !"player".equals(disguise.getString("Kind")) || !disguise.hasUUID("Uuid")) {
            return null;
        }
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) return null;
        PlayerInfo info = connection.getPlayerInfo(disguise.getUUID("Uuid"));
        return info == null ? null : info.getSkin();
    }

    /** Stand-in entities per player id, re-created whenever that player's disguise tag changes. */
    private record StandIn(CompoundTag disguise, LivingEntity entity) {}
    /**
     * Keyed by entity id, so an entry is looked up again through the level on each tick rather
     * than holding the player itself.
     */
    private static final Map<Integer, StandIn> STAND_INS = new HashMap<>();

    @Nullable
    private static LivingEntity standIn(Player player) {
        CompoundTag disguise = Shapeshift.CLIENT.get(player.getId());
        if (disguise == null || !"entity".equals(disguise.getString("Kind"))) return null;
        StandIn current = STAND_INS.get(player.getId());
        if (current != null && current.disguise() == disguise) return current.entity();
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE
                .getOptional(ResourceLocation.tryParse(disguise.getString("Type"))).orElse(null);
        // An unknown type is not cached, so the registry lookup is repeated on every render while
        // the tag stays that way.
        if (type == null || player.level() == null) return null;
        Entity made = type.create(player.level());
        if (!(made instanceof LivingEntity living)) return null;
        try {
            living.load(disguise.getCompound("Data"));
        } catch (RuntimeException ignored) {}
        living.setNoGravity(true);
        STAND_INS.put(player.getId(), new StandIn(disguise, living));
        return living;
    }

    /** Cancel the player's own model and render the disguise entity where the player stands. */
    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        LivingEntity stand = standIn(player);
        if (stand == null) return;
        // Canceling comes before the first-person check, so the player's own model stays hidden
        // even when nothing is drawn in its place.
        event.setCanceled(true);
        // In the own first-person view nothing is drawn, except for inventory screen previews.
        Minecraft mc = Minecraft.getInstance();
        if (player == mc.getCameraEntity() && mc.options.getCameraType().isFirstPerson()
                && !(mc.screen instanceof EffectRenderingInventoryScreen)) {
            return;
        }
        follow(stand, player);
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        EntityRenderer<? super LivingEntity> renderer = dispatcher.getRenderer(stand);
        float partial = event.getPartialTick();
        float yaw = Mth.rotLerp(partial, player.yRotO, player.getYRot());
        renderer.render(stand, yaw, partial, event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight());
    }

    /** Align the stand-in with the player so position, rotation, pose and swing match. */
    private static void follow(LivingEntity stand, Player player) {
        // The previous-tick positions and rotations are copied as well as the current ones, so any
        // interpolation the renderer does between old and new values matches the player's and does
        // not jump.
        stand.setPos(player.getX(), player.getY(), player.getZ());
        stand.xo = player.xo;
        stand.yo = player.yo;
        stand.zo = player.zo;
        stand.xOld = player.xOld;
        stand.yOld = player.yOld;
        stand.zOld = player.zOld;
        stand.setYRot(player.getYRot());
        stand.yRotO = player.yRotO;
        stand.setXRot(player.getXRot());
        stand.xRotO = player.xRotO;
        stand.yBodyRot = player.yBodyRot;
        stand.yBodyRotO = player.yBodyRotO;
        stand.yHeadRot = player.yHeadRot;
        stand.yHeadRotO = player.yHeadRotO;
        // Sharing tickCount keeps tick-driven animations in step with the player.
        stand.tickCount = player.tickCount;
        stand.setPose(player.getPose());
        stand.setShiftKeyDown(player.isShiftKeyDown());
        stand.setOnGround(player.onGround());
        stand.swinging = player.swinging;
        stand.swingTime = player.swingTime;
        stand.attackAnim = player.attackAnim;
        stand.oAttackAnim = player.oAttackAnim;
        stand.hurtTime = player.hurtTime;
        stand.setInvisible(player.isInvisible());
    }

    /** Walk animation speed straight from the player; forget stand-ins for players that are gone. */
    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            // With no level there are no players to match, so the whole cache is dropped.
            STAND_INS.clear();
            return;
        }
        STAND_INS.entrySet().removeIf(e ->
                !(level.getEntity(e.getKey()) instanceof Player p) || Shapeshift.CLIENT.get(p.getId()) != e.getValue().disguise());
        for (var e : STAND_INS.entrySet()) {
            if (level.getEntity(e.getKey()) instanceof Player player) {
                double dx = player.getX() - player.xo;
                double dz = player.getZ() - player.zo;
                // The horizontal distance moved this tick is scaled by 4 and capped at 1; moving
                // 0.2 blocks gives 0.8, and 0.3 gives 1.2, which is capped to 1.0.
                float moved = (float) Math.sqrt(dx * dx + dz * dz) * 4.0F;
                e.getValue().entity().walkAnimation.update(Math.min(moved, 1.0F), 0.4F);
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        STAND_INS.clear();
        Shapeshift.CLIENT.clear();
    }
}
