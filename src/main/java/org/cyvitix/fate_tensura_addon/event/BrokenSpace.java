package org.cyvitix.fate_tensura_addon.event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

/**
 * Roland's broken-space effects: glass-shard particle bursts, reality cracks
 * and shard trails, all sent from the server.
 */
public final class BrokenSpace {

    private BrokenSpace() {}

    /** Scatter glass shards at a point. */
    public static void shards(ServerLevel level, double x, double y, double z,
                              int count, double spread) {
        // Vertical spread is 0.6 of the horizontal. For example, spread 1.0 scatters over 1.0, 0.6
        // and 1.0 blocks.
        level.sendParticles(AllParticles.GLASS_SHARD.get(),
                x, y, z, count, spread, spread * 0.6, spread, 0.35);
    }

    /** A crack in reality at a point: a Shatter payload to nearby players plus breaking sounds. */
    public static void crack(ServerLevel level, double x, double y, double z, double radius) {
        // A null excluded player means every player within the radius receives the payload.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersNear(level, null, x, y, z, radius,
                new org.cyvitix.fate_tensura_addon.network.RolandPayloads.Shatter(x, y, z, (float) radius));
        level.playSound(null, x, y, z, net.minecraft.sounds.SoundEvents.GLASS_BREAK,
                net.minecraft.sounds.SoundSource.PLAYERS, 2.5f, 0.5f);
        level.playSound(null, x, y, z, net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_BREAK,
                net.minecraft.sounds.SoundSource.PLAYERS, 2.0f, 0.7f);
    }

    /** Shards along a line (projectile trail / swept cleave). */
    public static void along(ServerLevel level, Vec3 from, Vec3 dir, double length,
                             double step, int perPoint, double spread) {
        // The step must be positive, or the loop never ends. Points are taken from 0 up to and
        // including the length: length 5 with step 1 gives 6 bursts. A unit dir makes the length
        // measured in blocks.
        for (double s = 0; s <= length; s += step) {
            Vec3 p = from.add(dir.scale(s));
            shards(level, p.x, p.y, p.z, perPoint, spread);
        }
    }
}
