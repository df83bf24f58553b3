/*
 * Tracks one ritual circle per caster entity id in a map filled by Start and Stop payloads, and
 * draws every entry once per frame in world space with the lightning render type. Start records
 * the game time with end -1, and Stop records an end time and whether the cast completed. Each
 * frame, progress comes from the elapsed ticks over the duration. After a stop, the circle either
 * bursts for 24 ticks or fades for 20 ticks and is then removed from the map. Logging out, or
 * rendering without a level, empties the map.
 */
package org.cyvitix.fate_tensura_addon.client.magus;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.cyvitix.fate_tensura_addon.network.RitualCirclePayloads;
import org.joml.Matrix4f;

/**
 * Renders the glowing circle around a caster while a ritual runs: it draws itself in as the cast
 * progresses, bursts when the cast completes and fades out when it is cancelled.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class RitualCircleRenderer {

    /**
     * An end of -1 means the cast is still running. The done flag decides between the completion
     * burst and the cancel fade.
     */
    private record Circle(Vec3 at, float radius, int colour, int duration, int style,
                          long start, long end, boolean done) {
        /**
         * Returns a copy with only the end time and flag changed, keeping the start so progress
         * stays where it was.
         */
        Circle ended(long now, boolean done) {
            return new Circle(this.at, this.radius, this.colour, this.duration, this.style, this.start, now, done);
        }
    }

    /** Caster entity id -> its circle. */
    private static final Map<Integer, Circle> CIRCLES = new HashMap<>();

    private RitualCircleRenderer() {
    }

    /**
     * A new Start for a caster replaces its previous circle, even one still fading. The duration
     * is raised to at least 1, so progress never divides by zero.
     */
    public static void accept(RitualCirclePayloads.Start p) {
        if (Minecraft.getInstance().level == null) return;
        CIRCLES.put(p.caster(), new Circle(new Vec3(p.x(), p.y(), p.z()),
                p.radius(), p.colour(), Math.max(1, p.duration()),
                p.style(),
                Minecraft.getInstance().level.getGameTime(), -1, false));
    }

    /**
     * Only applies to a running circle. A second Stop does not restart the fade, and a Stop for an
     * unknown caster is ignored.
     */
    public static void accept(RitualCirclePayloads.Stop p) {
        if (Minecraft.getInstance().level == null) return;
        Circle c = CIRCLES.get(p.caster());
        if (c != null && c.end < 0) {
            CIRCLES.put(p.caster(), c.ended(Minecraft.getInstance().level.getGameTime(), p.done()));
        }
    }

    /**
     * Leaving a world discards its circles, since render events stop without a level.
     */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        CIRCLES.clear();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing at a single stage keeps each circle to one draw per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (CIRCLES.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        // Without a level or a player, game time is unavailable, so the circles are discarded
        // rather than kept.
        if (mc.level == null || mc.player == null) {
            CIRCLES.clear();
            return;
        }

        // The partial tick makes the fractional game time, so all timings below are in ticks but
        // animate smoothly between them.
        float time = mc.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Moving by minus the camera position lets the vertices below use world coordinates.
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = pose.last().pose();

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer glow = buffers.getBuffer(RenderType.lightning());

        Iterator<Map.Entry<Integer, Circle>> it = CIRCLES.entrySet().iterator();
        while (it.hasNext()) {
            Circle c = it.next().getValue();
            float elapsed = time - c.start;
            // Safety net: a circle whose stop packet never arrives is dropped 200 ticks after its duration.
            if (c.end < 0 && elapsed > c.duration + 200) {
                it.remove();
                continue;
            }

            // With a duration of 100 and 50 ticks elapsed, progress is 0.5; it is held at 1 after
            // the duration.
            float progress = Math.min(1.0f, elapsed / c.duration);
            float alpha = 1.0f;
            float burst = -1f;
            if (c.end >= 0) {
                float fadeTime = time - c.end;
                if (c.done) {
                    int lifeBurst = 24;
                    if (fadeTime > lifeBurst) {
                        it.remove();
                        continue;
                    }
                    // Twelve ticks after completion, burst is 0.5 and alpha is 0.5. Progress is
                    // forced to 1 so the burst shows the whole circle.
                    burst = fadeTime / lifeBurst;
                    alpha = 1.0f - burst;
                    progress = 1f;
                } else {
                    // A cancelled circle fades out instead of bursting.
                    int lifeFade = 20;
                    if (fadeTime > lifeFade) {
                        it.remove();
                        continue;
                    }
                    // Five ticks after a cancel, alpha is 0.75. Progress keeps rising with elapsed
                    // time during the fade.
                    alpha = 1.0f - fadeTime / lifeFade;
                }
            }
            draw(glow, m, c, progress, alpha, burst, time);
        }

        // Flushes the lightning batch now, while the camera-relative pose is still pushed.
        buffers.endBatch(RenderType.lightning());
        pose.popPose();
    }

    private static void draw(VertexConsumer g, Matrix4f m, Circle c, float progress, float alpha,
                             float burst, float time) {
        // Drawn 0.05 above the given height.
        double x = c.at.x, y = c.at.y + 0.05, z = c.at.z;
        float r = c.radius;
        int main = c.colour;
        int pale = BoundedFieldRenderer.blend(main, 0xFFFFFF, 0.55f);
        // At 0.012 rad per tick, the base spin turns once in about 524 ticks; parts multiply it to
        // turn faster, slower or backwards.
        double spin = time * 0.012;
        // Brightness grows from 0.3 at the start to 0.8 when complete, scaled by the fade alpha.
        float bright = (0.3f + 0.5f * progress) * alpha;
        // The outer rings are drawn in over the first quarter of the cast.
        float drawn = Math.min(1f, progress * 4f);

        arc(g, m, x, y, z, r, 0.16f, main, bright, drawn);
        arc(g, m, x, y, z, r - 0.35f, 0.06f, pale, bright * 0.9f, drawn);
        // A ring of 21 dots turning with the spin.
        BoundedFieldRenderer.dots(g, m, x, y, z, r - 0.18, 21, spin * 0.5, pale, bright * drawn);

        // Style 1 draws the square pattern, and every other style value draws the star pattern.
        if (c.style == 1) {
            // Inner ring with two squares offset by 45 degrees.
            BoundedFieldRenderer.ring(g, m, x, y, z, r * 0.55f, 0.07f, main, bright * progress);
            BoundedFieldRenderer.polygon(g, m, x, y, z, r * 0.55, 4,
                    spin * 2.0, 1, pale, bright * progress);
            BoundedFieldRenderer.polygon(g, m, x, y, z, r * 0.55, 4,
                    spin * 2.0 + Math.PI / 4, 1, pale, bright * progress);
        } else {
            // Inner ring, 14 spokes, a seven-pointed star and a small centre ring.
            BoundedFieldRenderer.ring(g, m, x, y, z, r * 0.62f, 0.08f, main, bright * Math.min(1f, progress * 2f));
            BoundedFieldRenderer.spokes(g, m, x, y, z, r * 0.62, r - 0.4, 14, -spin * 1.5, pale,
                    bright * Math.min(1f, progress * 2f) * 0.7f);
            // The star fades in between 25% and 75% progress.
            float starAt = Math.max(0f, (progress - 0.25f) / 0.5f);
            if (starAt > 0f) {
                BoundedFieldRenderer.polygon(g, m, x, y, z, r - 0.45, 7,
                        spin - Math.PI / 2, 3, main, bright * Math.min(1f, starAt) * 1.2f);
            }
            BoundedFieldRenderer.ring(g, m, x, y, z, r * 0.2f, 0.1f, pale, bright * progress);
        }

        // Pillars rise from the star points and the centre over the last 30% of the cast.
        if (progress > 0.7f) {
            // At 85% progress rise is 0.5, so the point pillars stand 1.7 tall and the centre
            // pillar 2.5.
            float rise = (progress - 0.7f) / 0.3f;
            int spots = c.style == 1 ? 4 : 7;
            for (int i = 0; i < spots; i++) {
                // The pillars use the star's radius and starting angle, and are spaced evenly by
                // the spot count.
                double a = spin - Math.PI / 2 + Math.PI * 2 * i / spots;
                double px = x + Math.cos(a) * (r - 0.45), pz = z + Math.sin(a) * (r - 0.45);
                column(g, m, px, y, pz, 0.08f, 0.6 + 2.2 * rise, pale, 0.5f * rise * alpha);
            }
            column(g, m, x, y, z, 0.18f, 1.0 + 3.0 * rise, main, 0.35f * rise * alpha);
        }

        // Completion burst: an expanding ring and a tall column.
        if (burst >= 0f) {
            // Over the 24 ticks the burst ring grows from r to 2.8 r and thins from 0.35 to 0.05.
            BoundedFieldRenderer.ring(g, m, x, y + 0.02, z, r * (1f + 1.8f * burst),
                    0.3f * (1f - burst) + 0.05f, pale, 0.9f * (1f - burst));
            // The column narrows while its height grows from 3.2 to 11.2.
            column(g, m, x, y, z, 0.45f * (1f - burst) + 0.05f, 8.0 * (0.4 + burst), pale,
                    0.7f * (1f - burst));
        }
    }

    /** Draws only {@code part} of a ring, starting from -90 degrees; a whole ring when part reaches 1. */
    private static void arc(VertexConsumer g, Matrix4f m, double x, double y, double z, float r, float thickness,
                            int rgb, float alpha, float part) {
        if (part >= 1f) {
            BoundedFieldRenderer.ring(g, m, x, y, z, r, thickness, rgb, alpha);
            return;
        }
        // There are at least 24 segments, and more on large circles: radius 5 gives 50, and at
        // part 0.5 the first 25 are lit.
        int steps = Math.max(24, (int) (r * 10f));
        int lit = (int) (steps * part);
        for (int i = 0; i < lit; i++) {
            double a0 = -Math.PI / 2 + Math.PI * 2 * i / steps;
            double a1 = -Math.PI / 2 + Math.PI * 2 * (i + 1) / steps;
            BoundedFieldRenderer.segment(g, m,
                    x + Math.cos(a0) * r, y, z + Math.sin(a0) * r,
                    x + Math.cos(a1) * r, y, z + Math.sin(a1) * r,
                    thickness, rgb, alpha);
        }
    }

    /** Two crossed double-sided quads rising from the base, fading out toward the top. */
    private static void column(VertexConsumer g, Matrix4f m, double x, double y, double z, float half,
                               double height, int rgb, float alpha) {
        // The 0xRRGGBB colour is split into channels; alpha comes separately.
        int r = (rgb >> 16) & 0xFF, gr = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        // Clamped so that alpha values above 1 still fit in a byte.
        int a0 = (int) (Math.min(1f, alpha) * 255);
        for (int k = 0; k < 2; k++) {
            // Pass 0 spans the x axis and pass 1 the z axis, which makes the crossed pair.
            double dx = k == 0 ? half : 0, dz = k == 0 ? 0 : half;
            float[][] q = {
                    {(float) (x - dx), (float) y, (float) (z - dz)},
                    {(float) (x + dx), (float) y, (float) (z + dz)},
                    {(float) (x + dx), (float) (y + height), (float) (z + dz)},
                    {(float) (x - dx), (float) (y + height), (float) (z - dz)},
            };
            // The base vertices get the full alpha and the top ones zero, so each quad fades
            // upward.
            int[] alphas = {a0, a0, 0, 0};
            // Each quad is emitted twice in opposite winding, so it shows from both sides when
            // back faces are culled.
            for (int[] order : new int[][]{{0, 1, 2, 3}, {3, 2, 1, 0}}) {
                for (int i : order) {
                    g.addVertex(m, q[i][0], q[i][1], q[i][2]).setColor(r, gr, b, alphas[i]);
                }
            }
        }
    }
}
