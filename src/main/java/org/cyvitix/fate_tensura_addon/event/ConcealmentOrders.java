package org.cyvitix.fate_tensura_addon.event;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Orders that switch a player's own companions in or out of presence concealment.
 *
 * <ul>
 *   <li>Bare press → toggles the companion under the crosshair within 32 blocks.</li>
 *   <li>Shift-press → toggles all of the player's companions within 48 blocks.</li>
 * </ul>
 */
public final class ConcealmentOrders {

    /** Single-member press: reach of the crosshair ray. */
    public static final double RANGE = 32.0D;

    /** Shift-press: the sweep box around the master. */
    public static final double ALL_RANGE = 48.0D;

    /**
     * Static helpers only; never instantiated.
     */
    private ConcealmentOrders() {}

    /** Only entities owned by the master, excluding the master itself. */
    private static boolean mine(LivingEntity e, LivingEntity master) {
        // Entities with no owner fail the equals check and are never counted.
        return e != master
                && e instanceof OwnableEntity o
                && master.getUUID().equals(o.getOwnerUUID());
    }

    /**
     * Handles one press of the order. Shift-press: if any companion in {@link #ALL_RANGE} is not
     * ordered out, orders them all out; otherwise lets them all back in. Bare press: toggles the
     * companion hit by the crosshair within {@link #RANGE}.
     */
    public static void press(net.minecraft.world.entity.LivingEntity from) {
        // Only server-side players can give orders; any other caller is ignored.
        if (!(from instanceof net.minecraft.server.level.ServerPlayer player)) {
            return;
        }
        if (player.isShiftKeyDown()) {
            List<LivingEntity> mine = player.level().getEntitiesOfClass(
                    LivingEntity.class,
                    player.getBoundingBox().inflate(ALL_RANGE),
                    e -> mine(e, player));
            if (mine.isEmpty()) {
                tell(player, "fate_tensura_addon.concealment_order.none", ChatFormatting.GRAY);
                return;
            }
            // A mixed group is sent all out; the group is only let back in once every member is
            // already out.
            boolean any = mine.stream().anyMatch(e -> !ConcealmentRevealHandler.orderedOut(e));
            for (LivingEntity e : mine) {
                ConcealmentRevealHandler.order(e, any);
            }
            tell(player,
                    any ? "fate_tensura_addon.concealment_order.all_off"
                            : "fate_tensura_addon.concealment_order.all_on",
                    ChatFormatting.AQUA, mine.size());
            return;
        }
        Vec3 eye = player.getEyePosition();
        Vec3 reach = eye.add(player.getLookAngle().scale(RANGE));
        // The box is widened by 1 so entities touching the ray are found. The last argument is the
        // squared reach, 32 × 32 = 1024.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                player,
                eye,
                reach,
                new net.minecraft.world.phys.AABB(eye, reach).inflate(1.0D),
                e -> e instanceof LivingEntity l && mine(l, player),
                RANGE * RANGE);
        if (hit == null || !(hit.getEntity() instanceof LivingEntity target)) {
            tell(player, "fate_tensura_addon.concealment_order.no_target", ChatFormatting.GRAY);
            return;
        }
        // True means the target is now ordered out.
        boolean ordered = !ConcealmentRevealHandler.orderedOut(target);
        ConcealmentRevealHandler.order(target, ordered);
        tell(player,
                ordered ? "fate_tensura_addon.concealment_order.off"
                        : "fate_tensura_addon.concealment_order.on",
                ChatFormatting.AQUA, target.getDisplayName());
    }

    private static void tell(ServerPlayer player, String key, ChatFormatting colour, Object... args) {
        player.displayClientMessage(Component.translatable(key, args).withStyle(colour), true);
    }
}
