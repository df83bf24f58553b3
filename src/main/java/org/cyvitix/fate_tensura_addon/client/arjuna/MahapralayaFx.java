/*
 * Holds screen effects in static fields that are set by server payloads and read every GUI frame
 * and fog computation. Payload timings are turned into absolute game-tick deadlines, so each
 * effect switches off once the level's game time reaches its end. Kind 0 sets the veil's strength
 * and deadline, which drives a purple screen wash and a violet fog tint. Any other kind starts the
 * end window, a white flash followed by a purple afterglow. Each new payload of a kind overwrites
 * the earlier one's values.
 */
package org.cyvitix.fate_tensura_addon.client.arjuna;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.cyvitix.fate_tensura_addon.network.MahapralayaFxPayload;

/** Receives the Mahapralaya server signals and drives the screen-side effects. */
@EventBusSubscriber(modid = "fate_tensura_addon",
        value = Dist.CLIENT)
public final class MahapralayaFx {

    private static long veilUntil;
    private static long endStart;
    private static long endUntil;
    private static float veil;

    private MahapralayaFx() {}

    public static void accept(MahapralayaFxPayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        // Deadlines are stored in game ticks so that the render handlers can compare them directly
        // with the current game time.
        long now = level.getGameTime();
        // kind 0 is the veil, anything else the end flash
        if (payload.kind() == 0) {
            veil = payload.strength();
            veilUntil = now + payload.ticks();
        } else {
            endStart = now;
            endUntil = now + payload.ticks();
        }
    }

    private static float veilStrength(long now) {
        // Once the deadline passes this returns 0, which turns off both the wash and the fog tint.
        return now < veilUntil ? veil : 0f;
    }

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        long now = level.getGameTime();
        var g = event.getGuiGraphics();
        int w = g.guiWidth();
        int h = g.guiHeight();

        // Veil: a dark purple wash over the screen.
        float v = veilStrength(now);
        if (v > 0f) {
            // A strength of 1 gives alpha 110 out of 255, and the shift places alpha in the top
            // byte of the ARGB colour.
            int alpha = (int) (v * 110);
            g.fill(0, 0, w, h, (alpha << 24) | 0x3a1070);
        }

        // End: a full-screen white flash that holds, then fades with a purple afterglow.
        if (now < endUntil) {
            // t is the fraction of the window that has elapsed, with the partial tick added so the
            // fade is smooth between ticks: 20 ticks into a 40-tick window gives t = 0.5.
            float t = ((now - endStart) + event.getPartialTick().getGameTimeDeltaPartialTick(false))
                    / (endUntil - endStart);
            // The flash stays fully opaque until t reaches 0.6, then fades linearly to zero at
            // 0.9: t = 0.75 gives 0.5, which is alpha 127.
            float flash = t < 0.6f ? 1f : Mth.clamp(1f - (t - 0.6f) / 0.3f, 0f, 1f);
            g.fill(0, 0, w, h, ((int) (flash * 255) << 24) | 0xf4f0ff);
            if (t > 0.6f) {
                // The afterglow alpha shrinks as 1 - t and reaches 0 at the end of the window: t =
                // 0.7 gives 0.3, which is alpha 76.
                float after = Mth.clamp(1f - t, 0f, 0.4f);
                g.fill(0, 0, w, h, ((int) (after * 255) << 24) | 0x7a40d0);
            }
        }
    }

    /** Tints the fog toward violet while the veil is active. */
    @SubscribeEvent
    public static void onFogColour(ViewportEvent.ComputeFogColor event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        float v = veilStrength(level.getGameTime());
        if (v <= 0f) return;
        // Each fog channel moves toward its violet target in proportion to the veil strength; a
        // strength of 1 replaces the channel with the target value.
        event.setRed(Mth.lerp(v, event.getRed(), 0.25f));
        event.setGreen(Mth.lerp(v, event.getGreen(), 0.08f));
        event.setBlue(Mth.lerp(v, event.getBlue(), 0.45f));
    }
}
