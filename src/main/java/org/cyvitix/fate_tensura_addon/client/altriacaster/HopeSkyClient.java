/*
 * Payloads handed to accept are kept in a list until they expire or the player logs out. Each
 * frame, both event handlers ask strength for a 0..1 factor, which drops expired fields and weighs
 * the rest by the player's distance and the field's timing. The fog handler pulls the fog colour
 * toward HORIZON by that factor. At the AFTER_SKY stage, the sky handler draws a translucent
 * gradient dome and drifting cloud quads in one batch.
 */
package org.cyvitix.fate_tensura_addon.client.altriacaster;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.cyvitix.fate_tensura_addon.network.AltriaCasterPayloads;
import org.joml.Matrix4f;

/** Tints the fog and draws a gradient sky with clouds while the player is
 * inside an active
 * {@link org.cyvitix.fate_tensura_addon.network.AltriaCasterPayloads.HopeSky}
 * field. */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class HopeSkyClient {
    /**
     * Shared by accept, logout and strength; strength prunes it during rendering.
     */
    private static final List<AltriaCasterPayloads.HopeSky> SKIES = new ArrayList<>();
    // Pale-blue zenith, lighter horizon.
    private static final float[] TOP = { 0.22f, 0.52f, 0.95f };
    private static final float[] HORIZON = { 0.68f, 0.86f, 1.0f };

    private HopeSkyClient() {}

    public static void accept(AltriaCasterPayloads.HopeSky payload) {
        SKIES.add(payload);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        SKIES.clear();
    }

    /** 0..1 for the player's position: the strongest field it is under,
     * eased in over [start, spread] and out over the last 40 ticks before end. */
    private static float strength(float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return 0;
        double now = mc.level.getGameTime() + partialTick;
        Vec3 eye = mc.player.getEyePosition(partialTick);
        float best = 0;
        // A field is dropped only once game time passes its end by more than one tick.
        SKIES.removeIf(sky -> now > sky.end() + 1);
        for (AltriaCasterPayloads.HopeSky s : SKIES) {
            // Fields in other dimensions are skipped but kept, so they apply again on return.
            if (!s.dim().equals(mc.level.dimension().location())) continue;
            // Distance is horizontal only, so height inside the field does not matter.
            double dx = eye.x - s.center().getX(), dz = eye.z - s.center().getZ();
            double d = Math.sqrt(dx * dx + dz * dz);
            // Full inside the radius, fading out over 12 blocks beyond it.
            float place = (float) Math.max(0, Math.min(1, (s.radius() + 12 - d) / 12.0));
            // Ramps in from start to spread; with start 100, spread 140 and now 120, in = 0.5.
            // Math.max(1, ...) keeps the divisor positive when spread is not after start.
            float in = (float) Math.max(0, Math.min(1, (now - s.start()) / Math.max(1, s.spread() - s.start())));
            // Equals 1 until 40 ticks before end, then falls to 0 at end.
            float out = (float) Math.max(0, Math.min(1, (s.end() - now) / 40.0));
            // Overlapping fields take the strongest value rather than adding up.
            best = Math.max(best, place * Math.min(in, out));
        }
        return best;
    }

    @SubscribeEvent
    public static void fog(ViewportEvent.ComputeFogColor event) {
        float k = strength((float) event.getPartialTick());
        if (k <= 0) return;
        // Each channel is a linear blend: k = 1 gives HORIZON exactly, k = 0.5 gives the midpoint.
        event.setRed(event.getRed() + (HORIZON[0] - event.getRed()) * k);
        event.setGreen(event.getGreen() + (HORIZON[1] - event.getGreen()) * k);
        event.setBlue(event.getBlue() + (HORIZON[2] - event.getBlue()) * k);
    }

    @SubscribeEvent
    public static void sky(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float k = strength(partial);
        if (k <= 0) return;
        // The copy leaves the event's own matrix unchanged.
        Matrix4f m = new Matrix4f(event.getModelViewMatrix());
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Depth writes are off so the dome hides no world geometry drawn later; culling is off so
        // quads show from inside whatever their winding.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder b = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        // Alpha follows strength, so k = 0.5 gives 127.
        int a = (int) (255 * k);
        // The gradient sphere: latitude bands from just below the horizon up
        // to the zenith, interpolated from the horizon colour to TOP.
        float R = 100;
        int rings = 12, segs = 32;
        for (int i = 0; i < rings; i++) {
            // Rings span from 0.25 rad below the horizon up to the zenith. Bands below the horizon
            // have sin < 0, clamped to t = 0, so they stay pure HORIZON colour.
            double pitch0 = -0.25 + (Math.PI / 2 + 0.25) * i / rings;
            double pitch1 = -0.25 + (Math.PI / 2 + 0.25) * (i + 1) / rings;
            float t0 = (float) Math.max(0, Math.sin(pitch0)), t1 = (float) Math.max(0, Math.sin(pitch1));
            for (int j = 0; j < segs; j++) {
                double y0 = Math.PI * 2 * j / segs, y1 = Math.PI * 2 * (j + 1) / segs;
                // Each quad is sent as four corners going around its edge.
                vertex(b, m, R, pitch0, y0, t0, a);
                vertex(b, m, R, pitch0, y1, t0, a);
                vertex(b, m, R, pitch1, y1, t1, a);
                vertex(b, m, R, pitch1, y0, t1, a);
            }
        }
        // Slow-drifting white cloud quads just inside the sphere.
        double drift = (Minecraft.getInstance().level.getGameTime() + partial) * 0.0008;
        for (int c = 0; c < 14; c++) {
            // The 2.39 rad step spreads the 14 clouds around the sky, and drift turns them all
            // 0.0008 rad per tick.
            double yaw = c * 2.39 + drift;
            // Pitch stays between 0.15 and about 1.05 rad, above the horizon.
            double pitch = 0.15 + (c * 0.37) % 0.9;
            // Widths cycle through 0.12, 0.17 and 0.22.
            float w = 0.12f + (c % 3) * 0.05f;
            // The 0.98 factor puts clouds just inside the dome.
            cloud(b, m, R * 0.98f, pitch, yaw, w, (int) (200 * k));
        }
        // Dome and clouds are drawn in one call, after which the changed render state is reset.
        BufferUploader.drawWithShader(b.buildOrThrow());
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }

    private static void vertex(BufferBuilder b, Matrix4f m, float r, double pitch, double yaw, float t, int a) {
        // Converts pitch and yaw on a sphere of radius r to coordinates, and lerps colour from
        // HORIZON to TOP by t.
        float x = (float) (Math.cos(pitch) * Math.cos(yaw) * r);
        float y = (float) (Math.sin(pitch) * r);
        float z = (float) (Math.cos(pitch) * Math.sin(yaw) * r);
        float cr = HORIZON[0] + (TOP[0] - HORIZON[0]) * t;
        float cg = HORIZON[1] + (TOP[1] - HORIZON[1]) * t;
        float cb = HORIZON[2] + (TOP[2] - HORIZON[2]) * t;
        b.addVertex(m, x, y, z).setColor(cr, cg, cb, a / 255f);
    }

    /** One cloud as four quad lobes on the sphere. */
    private static void cloud(BufferBuilder b, Matrix4f m, float r, double pitch, double yaw, float w, int a) {
        for (int k = 0; k < 4; k++) {
            // Lobes alternate in pitch and step across yaw from -0.9w to +0.9w. The middle two are
            // full size and the outer ones 0.7 as wide.
            double py = pitch + (k % 2) * w * 0.3;
            double yy = yaw + (k - 1.5) * w * 0.6;
            float s = w * (k == 1 || k == 2 ? 1.0f : 0.7f);
            double[][] corners = {
                    { py - s * 0.5, yy - s }, { py - s * 0.5, yy + s },
                    { py + s * 0.5, yy + s }, { py + s * 0.5, yy - s } };
            for (double[] c : corners) {
                float x = (float) (Math.cos(c[0]) * Math.cos(c[1]) * r);
                float y = (float) (Math.sin(c[0]) * r);
                float z = (float) (Math.cos(c[0]) * Math.sin(c[1]) * r);
                // Clouds use 0.55 of the given alpha, so at k = 1 that is about 0.43.
                b.addVertex(m, x, y, z).setColor(1f, 1f, 1f, a / 255f * 0.55f);
            }
        }
    }
}
