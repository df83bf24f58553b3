/*
 * Keeps the client's copy of timed scarlet zones, which accept replaces from a compound tag. Each
 * client tick it turns the player's distance into an eased strength value, shown. That value
 * drives falling petals, thicker fog, scarlet fog colour and a tinted sky colour for whoever calls
 * sky.
 */
package org.cyvitix.fate_tensura_addon.client.nobukatsu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class ManjusakaClient {

    /**
     * dim is the dimension id string. end is already converted to the client's game-time clock.
     */
    private record Zone(String dim, BlockPos center, int radius, long end) {}

    private static final List<Zone> ZONES = new ArrayList<>();

    /** How far the scarlet falls away past the edge, in blocks. */
    private static final float EDGE = 8.0F;

    /**
     * Eased depth in the 0..1 range; it is written only in onTick and read by the fog, sky and
     * strength methods.
     */
    private static float shown;

    private ManjusakaClient() {}

    public static void accept(CompoundTag data) {
        ZONES.clear();
        ClientLevel level = Minecraft.getInstance().level;
        // The sender's "Now" is subtracted from the local game time so each zone's end is
        // expressed in client time. If no level is loaded, the offset is 0.
        long offset = level == null ? 0 : level.getGameTime() - data.getLong("Now");
        for (Tag raw : data.getList("Fields", Tag.TAG_COMPOUND)) {
            CompoundTag tag = (CompoundTag) raw;
            ZONES.add(new Zone(tag.getString("Dim"), BlockPos.of(tag.getLong("Center")),
                    tag.getInt("Radius"), tag.getLong("End") + offset));
        }
    }

    /** How deep in the scarlet the player stands: 1 within the radius, fading to 0 over the edge. */
    private static float inside(LocalPlayer player) {
        float depth = 0;
        String dim = player.level().dimension().location().toString();
        long now = player.level().getGameTime();
        for (Zone zone : ZONES) {
            // Zones in other dimensions, or past their end tick, contribute nothing.
            if (!zone.dim.equals(dim) || now >= zone.end) {
                continue;
            }
            double dx = player.getX() - (zone.center.getX() + 0.5);
            double dz = player.getZ() - (zone.center.getZ() + 0.5);
            // Height is only checked within 40 blocks; the distance itself is measured in the
            // horizontal plane.
            if (Math.abs(player.getY() - zone.center.getY()) > 40) {
                continue;
            }
            float distance = (float) Math.sqrt(dx * dx + dz * dz);
            // With radius 10, standing at distance 14 gives (10 - 14) / 8 + 1 = 0.5. At 18 or more
            // the value is 0. Where zones overlap, the deepest one wins.
            depth = Math.max(depth, Mth.clamp((zone.radius - distance) / EDGE + 1.0F, 0.0F, 1.0F));
        }
        return depth;
    }

    /** Eased depth. */
    public static float strength() {
        return shown;
    }

    /** Tints the sky colour toward scarlet by the eased depth. */
    public static Vec3 sky(Vec3 colour) {
        float t = shown * 0.9F;
        if (t <= 0) {
            return colour;
        }
        return new Vec3(Mth.lerp(t, colour.x, 0.62), Mth.lerp(t, colour.y, 0.06), Mth.lerp(t, colour.z, 0.05));
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            shown = 0;
            return;
        }
        float target = inside(player);
        // shown moves toward the target by at most 0.03 per tick, so going from 0 to 1 takes about
        // 34 ticks.
        shown += Mth.clamp(target - shown, -0.03F, 0.03F);
        // Easing still runs while paused, but petals are skipped then and also at faint strengths.
        if (shown <= 0.05F || Minecraft.getInstance().isPaused()) {
            return;
        }
        // petals settle around the player while the scarlet is felt
        Level level = player.level();
        // For example, shown = 0.5 gives 3 petals per tick, placed 1.5 to 13.5 blocks out and 3 to
        // 11 blocks above the player.
        int spawn = (int) (6 * shown);
        for (int i = 0; i < spawn; i++) {
            double a = level.random.nextDouble() * Math.PI * 2;
            double r = 1.5 + level.random.nextDouble() * 12;
            level.addParticle(AllParticles.LILY_PETAL.get(),
                    player.getX() + Math.cos(a) * r,
                    player.getY() + 3 + level.random.nextDouble() * 8,
                    player.getZ() + Math.sin(a) * r,
                    0.03 + level.random.nextDouble() * 0.03,
                    -0.02,
                    0.01);
        }
    }

    @SubscribeEvent
    public static void onFog(ViewportEvent.RenderFog event) {
        if (shown <= 0.01F) {
            return;
        }
        // pull both fog planes in toward the player as the depth grows
        event.setNearPlaneDistance(Mth.lerp(shown, event.getNearPlaneDistance(), 2.0F));
        event.setFarPlaneDistance(Mth.lerp(shown * 0.7F, event.getFarPlaneDistance(), 56.0F));
        // Cancelling the event is what applies the changed plane distances in place of the
        // defaults.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onFogColour(ViewportEvent.ComputeFogColor event) {
        if (shown <= 0.01F) {
            return;
        }
        // The 0.85 factor keeps some of the original fog colour even at full depth.
        float t = shown * 0.85F;
        event.setRed(Mth.lerp(t, event.getRed(), 0.58F));
        event.setGreen(Mth.lerp(t, event.getGreen(), 0.05F));
        event.setBlue(Mth.lerp(t, event.getBlue(), 0.06F));
    }
}
