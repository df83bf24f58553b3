package org.cyvitix.fate_tensura_addon.client.magus;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.cyvitix.fate_tensura_addon.network.MagecraftFxPayloads;
import org.joml.Matrix4f;

/**
 * Client-side presentation of casts: a sweeping whip arc and a gaze marking under a
 * target entity.
 *
 * <p>The "glow" pass is drawn with the vanilla lightning RenderType, while the whip line
 * itself is drawn as debug quads.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class MagecraftFxRenderer {

    private record Whip(MagecraftFxPayloads.Whip fx, long start) {}

    private static final List<Whip> WHIPS = new ArrayList<>();

    /** entity id -> gametime the marking ends. */
    private static final Map<Integer, Long> GAZES = new HashMap<>();

    /** Ticks the arc takes to sweep; it then fades over WHIP_FADE ticks. */
    private static final int WHIP_TICKS = 5;
    private static final int WHIP_FADE = 5;
    private static final int SEGMENTS = 20;

    private MagecraftFxRenderer() {}

    /**
     * A whip is timed from the client's game time when it arrives. With no level loaded it is
     * dropped.
     */
    public static void accept(MagecraftFxPayloads.Whip payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) {
            WHIPS.add(new Whip(payload, level.getGameTime()));
        }
    }

    public static void accept(MagecraftFxPayloads.Gaze payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        // Zero or negative ticks clears the marking. Otherwise the end time replaces any earlier
        // one, so the newest payload wins.
        if (payload.ticks() <= 0) {
            GAZES.remove(payload.entityId());
        } else {
            GAZES.put(payload.entityId(), level.getGameTime() + payload.ticks());
        }
    }

    /**
     * Leaving a world discards its whips and gazes, since render events stop without a level.
     */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        WHIPS.clear();
        GAZES.clear();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per stage, so drawing only at this stage keeps the effects from
        // being drawn several times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        if (WHIPS.isEmpty() && GAZES.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // With no level there are no entities to resolve. Clearing stops ids and start times from
        // an earlier world carrying over.
        if (mc.level == null) {
            WHIPS.clear();
            GAZES.clear();
            return;
        }
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float time = mc.level.getGameTime() + partial;
        // A whip lives for WHIP_TICKS + WHIP_FADE = 10 ticks of age: 5 to sweep, then 5 to fade.
        WHIPS.removeIf(w -> time - w.start > WHIP_TICKS + WHIP_FADE);
        GAZES.values().removeIf(until -> until < time);

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // All effect points are in world coordinates. Offsetting by the camera makes them
        // camera-relative, as the pose stack expects at this stage.
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = pose.last().pose();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // Two passes: the glow and gaze markings with the lightning RenderType, then the
        // whip core as debug quads.
        VertexConsumer glow = buffers.getBuffer(RenderType.lightning());
        for (Whip whip : WHIPS) {
            whipGlow(glow, m, whip, time);
        }
        for (var gaze : GAZES.entrySet()) {
            Entity target = mc.level.getEntity(gaze.getKey());
            if (target != null) {
                gaze(glow, m, target, partial, time);
            }
        }
        // The glow batch is flushed before the core batch is opened, so the core quads draw over
        // the glow.
        buffers.endBatch(RenderType.lightning());
        VertexConsumer solid = buffers.getBuffer(net.minecraft.client.renderer.RenderType.debugQuads());
        for (Whip whip : WHIPS) {
            whipWire(solid, m, whip, time);
        }
        buffers.endBatch(net.minecraft.client.renderer.RenderType.debugQuads());
        pose.popPose();
    }

    /** Rotate a vector about the vertical axis by {@code radians}. */
    private static Vec3 rotateY(Vec3 v, double radians) {
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return new Vec3(v.x * cos - v.z * sin, v.y, v.x * sin + v.z * cos);
    }

    /**
     * A point on the arc at motion progress {@code progress} in [0,1] and spine position
     * {@code s} in [0,1] (0 = origin, 1 = tip).
     *
     * <p>The arc sweeps across {@code fx.degrees()}; points further along the spine lag
     * behind the sweep, and the lag shrinks as progress grows. The height follows the
     * look pitch with a slight downward sag toward the tip.
     */
    private static Vec3 whipPoint(MagecraftFxPayloads.Whip fx, double progress, double s) {
        double half = Math.toRadians(fx.degrees()) / 2.0;
        // At the tip (s = 1) the lag is 0.45 rad at progress 0 and 0.45 × 0.4 = 0.18 rad at
        // progress 1. Because it scales with s², the base barely lags.
        double lag = 0.45 * (1.0 - progress * 0.6);
        // The base sweeps from -half to +half. For example, 90 degrees gives half = π/4, so the
        // sweep spans ±45° around fx.flat().
        double angle = -half + 2.0 * half * progress - lag * s * s;
        double r = fx.range() * s;
        Vec3 dir = rotateY(fx.flat(), angle);
        // The sag grows with r². With range 10 the tip drops 0.02 × 100 = 2 blocks below the pitch
        // line.
        return fx.origin().add(dir.scale(r)).add(0.0, fx.lookY() * r * 0.8 - 0.02 * r * r, 0.0);
    }

    /** How far the sweep has advanced, in [0,1]. */
    private static double progress(Whip whip, float time) {
        // Example: 2.5 ticks after the start gives 0.5. Before the start, or after 5 ticks, the
        // value is clamped to 0 and 1.
        return Math.max(0.0, Math.min(1.0, (time - whip.start) / (float) WHIP_TICKS));
    }

    private static float whipAlpha(Whip whip, float time) {
        float age = time - whip.start;
        if (age <= WHIP_TICKS) {
            return 1.0F;
        }
        // The age is a float, so the division is not integer division. An age of 7.5 gives 1 −
        // 2.5/5 = 0.5, and 10 or more gives 0.
        return Math.max(0.0F, 1.0F - (age - WHIP_TICKS) / WHIP_FADE);
    }

    /** The arc as a tube of segments in two alternating shades, on the solid core pass. */
    private static void whipWire(VertexConsumer consumer, Matrix4f m, Whip whip, float time) {
        float alpha = whipAlpha(whip, time);
        if (alpha <= 0.0F) {
            return;
        }
        double p = progress(whip, time);
        for (int i = 0; i < SEGMENTS; i++) {
            Vec3 a = whipPoint(whip.fx, p, i / (double) SEGMENTS);
            Vec3 b = whipPoint(whip.fx, p, (i + 1) / (double) SEGMENTS);
            // Alternate the color per segment.
            boolean bright = (i & 1) == 0;
            crossed(consumer, m, a, b, 0.030F, bright ? 0xEBF2FF : 0xA6B5CC, alpha);
        }
    }

    /** A wide glow along the arc, trailed by dimmer copies at earlier progress. */
    private static void whipGlow(VertexConsumer consumer, Matrix4f m, Whip whip, float time) {
        float alpha = whipAlpha(whip, time);
        double p = progress(whip, time);
        // Each trailing copy sits a little further back in the sweep and is fainter.
        for (int k = 0; k < 6; k++) {
            // Copies step back 0.07 in progress each and stop at the start of the sweep. At p =
            // 0.2 only k = 0..2 are drawn.
            double pk = p - k * 0.07;
            if (pk < 0.0) {
                break;
            }
            // Copy k = 0 draws at 0.45 × alpha and k = 5 at 0.075 × alpha.
            float a = alpha * 0.45F * (1.0F - k / 6.0F);
            for (int i = 0; i < SEGMENTS; i++) {
                Vec3 from = whipPoint(whip.fx, pk, i / (double) SEGMENTS);
                Vec3 to = whipPoint(whip.fx, pk, (i + 1) / (double) SEGMENTS);
                crossed(consumer, m, from, to, 0.090F, 0x9FD8FF, a);
            }
        }
    }

    /**
     * The gaze marking: a violet ring on the ground, a tighter ring that closes onto the
     * target, a rotating hexagram, and rising motes.
     */
    private static void gaze(VertexConsumer consumer, Matrix4f m, Entity target, float partial, float time) {
        Vec3 base = target.getPosition(partial).add(0.0, 0.03, 0.0);
        double radius = target.getBbWidth() * 0.5 + 1.0;
        int violet = 0xB45AFF;
        int deep = 0x6A24B8;

        // Steady outer ring.
        flatRing(consumer, m, base, radius, radius + 0.10, violet, 0.8F);
        // A tighter ring contracting onto the target once a second.
        double closing = radius * (1.0 - (time % 20.0F) / 20.0F);
        // The inner edge is clamped to 0.05 so the ring never turns inside out. Its alpha drops in
        // step with its size.
        flatRing(consumer, m, base.add(0.0, 0.01, 0.0), Math.max(0.05, closing - 0.06), closing, deep, 0.7F * (float) (closing / radius));
        // Two rotating triangles forming a hexagram.
        double turn = time * 0.04;
        for (int tri = 0; tri < 2; tri++) {
            for (int k = 0; k < 3; k++) {
                // The second triangle is offset by π/3 (60°). Each triangle's corners are 120°
                // apart, and the two together form the six-pointed star.
                double a0 = turn + tri * Math.PI / 3.0 + k * 2.0 * Math.PI / 3.0;
                double a1 = a0 + 2.0 * Math.PI / 3.0;
                Vec3 p0 = base.add(Math.cos(a0) * radius * 0.92, 0.0, Math.sin(a0) * radius * 0.92);
                Vec3 p1 = base.add(Math.cos(a1) * radius * 0.92, 0.0, Math.sin(a1) * radius * 0.92);
                flatLine(consumer, m, p0, p1, 0.040F, violet, 0.7F);
            }
        }
        // Motes drifting through the marking.
        double top = target.getBbHeight() + 1.4;
        for (int k = 0; k < 10; k++) {
            double a = k * 2.0 * Math.PI / 10.0 + time * 0.03;
            // Each mote repeats every 12.5 ticks (1 / 0.08). The k × 0.37 offset keeps the ten
            // motes out of step.
            double frac = (time * 0.08 + k * 0.37) % 1.0;
            double y = top * (1.0 - frac);
            Vec3 head = base.add(Math.cos(a) * radius * 0.75, y, Math.sin(a) * radius * 0.75);
            Vec3 tail = head.add(0.0, 0.7, 0.0);
            // Alpha ramps in over the first quarter of each cycle (frac × 4), so a mote does not
            // pop in at the top.
            crossed(consumer, m, head, tail, 0.035F, violet, 0.9F * (float) Math.min(1.0, frac * 4.0));
        }
    }

    // --- geometry -----------------------------------------------------------------------

    private static void flatRing(VertexConsumer consumer, Matrix4f m, Vec3 c, double inner, double outer, int rgb, float alpha) {
        int n = 32;
        for (int i = 0; i < n; i++) {
            double a0 = i * 2.0 * Math.PI / n;
            double a1 = (i + 1) * 2.0 * Math.PI / n;
            quad(consumer, m,
                    c.add(Math.cos(a0) * inner, 0.0, Math.sin(a0) * inner),
                    c.add(Math.cos(a0) * outer, 0.0, Math.sin(a0) * outer),
                    c.add(Math.cos(a1) * outer, 0.0, Math.sin(a1) * outer),
                    c.add(Math.cos(a1) * inner, 0.0, Math.sin(a1) * inner),
                    rgb, alpha);
        }
    }

    private static void flatLine(VertexConsumer consumer, Matrix4f m, Vec3 a, Vec3 b, float half, int rgb, float alpha) {
        Vec3 dir = b.subtract(a).normalize();
        Vec3 across = new Vec3(-dir.z, 0.0, dir.x).scale(half);
        quad(consumer, m, a.subtract(across), a.add(across), b.add(across), b.subtract(across), rgb, alpha);
    }

    /** A thin tube a→b rendered as two crossed quads, so the line is visible from any angle. */
    private static void crossed(VertexConsumer consumer, Matrix4f m, Vec3 a, Vec3 b, float half, int rgb, float alpha) {
        Vec3 dir = b.subtract(a);
        // Segments of near-zero length are skipped because their direction cannot be normalized.
        if (dir.lengthSqr() < 1.0E-8) {
            return;
        }
        dir = dir.normalize();
        // For a near-vertical direction the cross product with up tends to zero, so a fixed X axis
        // is used for the side instead.
        Vec3 side = Math.abs(dir.y) > 0.95 ? new Vec3(1.0, 0.0, 0.0) : dir.cross(new Vec3(0.0, 1.0, 0.0)).normalize();
        Vec3 up = side.cross(dir).normalize();
        for (Vec3 axis : new Vec3[]{side, up}) {
            Vec3 across = axis.scale(half);
            quad(consumer, m, a.subtract(across), a.add(across), b.add(across), b.subtract(across), rgb, alpha);
        }
    }

    /** One colored quad, emitted in both windings so it shows from both sides. */
    private static void quad(VertexConsumer consumer, Matrix4f m, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, int rgb, float alpha) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        // Alpha is clamped to [0,1] and scaled to a byte. For example, 0.45 becomes 114.
        int a = (int) (Math.max(0.0F, Math.min(1.0F, alpha)) * 255.0F);
        // The reversed second copy makes the quad visible whichever side faces the camera.
        Vec3[] order = {p0, p1, p2, p3, p3, p2, p1, p0};
        for (Vec3 p : order) {
            consumer.addVertex(m, (float) p.x, (float) p.y, (float) p.z).setColor(r, g, b, a);
        }
    }
}
