package org.cyvitix.fate_tensura_addon.azrael;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Particles of Azrael's Noble Phantasms. They are sent with the long-distance flag, so the
 * spectacle shows to every player within {@link #VIEW} blocks whatever their particle setting.
 */
public final class AzraelFx {
    private AzraelFx() {}

    /** Reach of the particles; the same as the Noble Phantasm's effect payload. */
    public static final double VIEW = 96.0;

    /** Sends {@code count} particles at the point, spread by the offsets, to every player in view. */
    public static void send(ServerLevel level, ParticleOptions particle, double x, double y, double z,
                            int count, double dx, double dy, double dz, double speed) {
        for (ServerPlayer viewer : level.players()) {
            // Squared distance: 96 blocks is 9216.
            if (viewer.distanceToSqr(x, y, z) <= VIEW * VIEW) {
                level.sendParticles(viewer, particle, true, x, y, z, count, dx, dy, dz, speed);
            }
        }
    }
}
