/*
 * Spawns storm particles on each unpaused client tick for every zone in FoulWeather.CLIENT whose
 * edge is within 96 blocks of the local player. Dark clouds fill the zone's disc at a fixed height
 * above its centre, and wind-slanted rain falls in a circle around the player, clipped to the
 * zone. Gusts circle along the zone's edge. All positions are drawn fresh each tick from the
 * level's random source, and nothing spawns without a player or level.
 */
package org.cyvitix.fate_tensura_addon.client.barghest;

import io.github.manasmods.tensura.particle.TensuraParticleUtils;
import io.github.manasmods.tensura.particle.option.CloudParticleOptions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.cyvitix.fate_tensura_addon.barghest.FoulWeather;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class FoulWeatherClient {
    /**
     * Cloud, rain and gust counts are attempts per zone per tick; rain attempts that land outside
     * the zone or below ground are skipped.
     */
    private static final int CLOUDS = 45;
    private static final int RAIN = 110;
    private static final int GUSTS = 4;
    /**
     * Radius around the player in which rain is sampled.
     */
    private static final double RAIN_AROUND = 22;
    /**
     * Height of the cloud layer above the zone centre, which is also the highest point rain may
     * start from.
     */
    private static final double CEILING = 14;

    /**
     * One options object, reused for every storm-cloud particle.
     */
    private static final CloudParticleOptions STORM_CLOUD = new CloudParticleOptions(
            0.06f, 0.06f, 0.08f, 0.95f, 0.7f, 5.0f, 0f, 80);

    private FoulWeatherClient() {
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        if (player == null || level == null || mc.isPaused() || FoulWeather.CLIENT.isEmpty()) return;
        RandomSource rnd = level.random;

        for (FoulWeather.ClientZone zone : FoulWeather.CLIENT) {
            Vec3 center = zone.center();
            double radius = zone.radius();
            double dx = player.getX() - center.x;
            double dz = player.getZ() - center.z;
            // Skips zones whose horizontal edge is more than 96 blocks from the player; comparing
            // squared values avoids a square root.
            if (dx * dx + dz * dz > (radius + 96) * (radius + 96)) continue;
            double base = center.y + CEILING;

            for (int i = 0; i < CLOUDS; i++) {
                double angle = rnd.nextDouble() * Math.PI * 2;
                // Taking the square root of a uniform value spreads the points evenly over the
                // disc's area instead of bunching them at the centre.
                double dist = Math.sqrt(rnd.nextDouble()) * radius;
                // The true flag asks the client to spawn the particle even beyond its usual
                // particle distance limit, so clouds high overhead still appear.
                level.addParticle(STORM_CLOUD, true,
                        center.x + Math.cos(angle) * dist, base + rnd.nextDouble() * 4,
                        center.z + Math.sin(angle) * dist,
                        (rnd.nextDouble() - 0.5) * 0.02, 0,
                        (rnd.nextDouble() - 0.5) * 0.02);
            }

            double windX = 0.12;
            double windZ = 0.05;
            for (int i = 0; i < RAIN; i++) {
                double angle = rnd.nextDouble() * Math.PI * 2;
                double dist = Math.sqrt(rnd.nextDouble()) * RAIN_AROUND;
                double x = player.getX() + Math.cos(angle) * dist;
                double z = player.getZ() + Math.sin(angle) * dist;
                double ex = x - center.x;
                double ez = z - center.z;
                // Rain is sampled around the player but dropped outside the zone radius, so the
                // rain stops at the zone's edge.
                if (ex * ex + ez * ez > radius * radius) continue;
                int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
                // Rain spans from the ground up to 16 blocks above the higher of ground and the
                // player's feet, capped at the cloud base. For example, ground 64, player 70 and
                // base 80 give min(80, 86) = 80, so rain spawns between 64 and 80.
                double top = Math.min(base, Math.max(ground, player.getY()) + 16);
                if (top <= ground) continue;
                // Every drop gets the same sideways velocity from windX and windZ, so all rain
                // slants in one direction.
                level.addParticle((ParticleOptions) AllParticles.STORM_RAIN.get(), x,
                        ground + rnd.nextDouble() * (top - ground), z, windX, 0, windZ);
            }

            for (int i = 0; i < GUSTS; i++) {
                double angle = rnd.nextDouble() * Math.PI * 2;
                // Gusts start on the zone's circumference, and their velocity (-sin, cos) is
                // perpendicular to the radius, so they blow along the edge.
                double x = center.x + Math.cos(angle) * radius;
                double z = center.z + Math.sin(angle) * radius;
                double y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z))
                        + rnd.nextDouble() * 6;
                level.addParticle(TensuraParticleUtils.getGust(), x, y, z,
                        -Math.sin(angle) * 0.3, 0.02, Math.cos(angle) * 0.3);
            }
        }
    }
}
