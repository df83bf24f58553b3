package org.cyvitix.fate_tensura_addon.client.magus;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.cyvitix.fate_tensura_addon.magus.workshop.EternalWinter;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopShells;

/**
 * Workshop-owner vision: the Eternal Winter a Mechanical Workshop imposes on its area.
 * Falling snow as particles around the local player, and a fog that thickens and whitens
 * as the winter grows stronger. Server-decided zones, client-decided pixels.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class WinterClient {

    /**
     * strength is the eased winter level, 0 to 1. prevStrength holds the previous tick's value for
     * frame interpolation.
     */
    private static float strength, prevStrength;

    private WinterClient() {}

    /** Strongest winter among the zones the player stands in: 1 for a full zone, 0.35 where
     *  the zone's flag marks a weaker winter. */
    private static float target(LocalPlayer player) {
        // Stays 0 when the player is in no zone, so the winter fades out.
        float best = 0;
        for (Map.Entry<Long, Boolean> entry : WorkshopShells.CLIENT_WINTER.entrySet()) {
            if (!EternalWinter.inZone(BlockPos.of(entry.getKey()), player.getX(), player.getZ())) continue;
            // Overlapping zones use the stronger value, so a full zone beats a weak one.
            best = Math.max(best, entry.getValue() ? 0.35f : 1f);
        }
        return best;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        // This is set before the early return, so while paused both values match and fog and
        // colour hold steady.
        prevStrength = strength;
        if (player == null || level == null || mc.isPaused()) return;

        strength = Mth.approach(strength, target(player), 0.02F);  // eases in and out over ~2.5s
        if (strength <= 0.01F) return;

        RandomSource random = level.random;
        // At strength 1 this gives 46 flakes per tick. At the weak 0.35 it gives 10.
        int flakes = (int) (6 + 40 * strength * strength);
        double sway = 0.15 * strength;
        for (int i = 0; i < flakes; i++) {
            // Flakes spawn in a 24 by 24 square centred on the player, from 2 below to 10 above
            // the feet.
            double x = player.getX() + (random.nextDouble() - 0.5) * 24;
            double z = player.getZ() + (random.nextDouble() - 0.5) * 24;
            double y = player.getY() + random.nextDouble() * 12 - 2;
            // snow falls only where it can be seen to fall
            if (!level.canSeeSky(BlockPos.containing(x, y, z))) continue;
            level.addParticle(ParticleTypes.SNOWFLAKE, x, y, z,
                    sway + (random.nextDouble() - 0.5) * 0.05, -0.08 - random.nextDouble() * 0.1,
                    sway * 0.4);
        }
    }

    private static float strength(float partialTick) {
        return Mth.lerp(partialTick, prevStrength, strength);
    }

    @SubscribeEvent
    public static void onFog(ViewportEvent.RenderFog event) {
        float s = strength((float) event.getPartialTick());
        // A weak winter at 0.35 never passes 0.4, so it only tints the fog colour and never pulls
        // it in.
        if (s <= 0.4F || Minecraft.getInstance().player == null
                || !Minecraft.getInstance().player.level().canSeeSky(Minecraft.getInstance().player.blockPosition())) return;
        // For example, s = 0.7 gives t = 0.5, so the far plane lies halfway between its normal
        // distance and 28.
        float t = (s - 0.4F) / 0.6F;   // fog closes in only once the cover is real
        event.setNearPlaneDistance(Mth.lerp(t, event.getNearPlaneDistance(), 0));
        event.setFarPlaneDistance(Mth.lerp(t, event.getFarPlaneDistance(), 28));
        // Fog distance changes only take effect when the event is cancelled.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onFogColour(ViewportEvent.ComputeFogColor event) {
        float s = strength((float) event.getPartialTick());
        if (s <= 0.01F) return;
        // The tint is capped at 80%, so some of the normal fog colour always remains.
        float t = 0.8F * s;
        event.setRed(Mth.lerp(t, event.getRed(), 0.86F));
        event.setGreen(Mth.lerp(t, event.getGreen(), 0.9F));
        event.setBlue(Mth.lerp(t, event.getBlue(), 0.96F));
    }
}
