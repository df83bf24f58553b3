package org.cyvitix.fate_tensura_addon.azrael;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;

/**
 * Holds living entities in place and turns them to face a point.
 */
public final class AzraelHold {
    private AzraelHold() {}

    /**
     * Holds {@code e} at {@code at}: bound for a few ticks, horizontal and upward motion cancelled, and
     * teleported back only once it drifts past the allowed slack.
     */
    public static void hold(LivingEntity e, Vec3 at) {
        // Three ticks lets the binding lapse soon after hold stops being called each tick.
        // Particles and icon are hidden.
        e.addEffect(new MobEffectInstance(AllEffects.BOUND, 3, 0, false, false, false));
        // Falling speed is kept so a held entity still drops, while rising and sideways motion are
        // zeroed.
        e.setDeltaMovement(0, Math.min(0, e.getDeltaMovement().y), 0);
        // Players get a wider squared slack than other entities before being snapped back
        double slack = e instanceof ServerPlayer ? 0.36 : 0.04;
        // The slack is squared: 0.36 is 0.6 blocks for players and 0.04 is 0.2 blocks for others.
        if (e.position().distanceToSqr(at) > slack) e.teleportTo(at.x, at.y, at.z);
    }

    /** Turns {@code e} to face {@code to}. */
    public static void face(LivingEntity e, Vec3 to) {
        var d = to.subtract(e.position());
        // Yaw 0 faces +z and -90 faces +x, matching the game's rotation convention.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        if (e instanceof ServerPlayer sp) {
            // A player's rotation is client-controlled, so it is set through a teleport packet
            sp.connection.teleport(sp.getX(), sp.getY(), sp.getZ(), yaw, sp.getXRot());
        } else {
            e.setYRot(yaw);
            e.setYHeadRot(yaw);
            e.setYBodyRot(yaw);
        }
    }
}
