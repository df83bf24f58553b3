package org.cyvitix.fate_tensura_addon.client.magus;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.cyvitix.fate_tensura_addon.network.WireBindPayload;
import org.joml.Matrix4f;

/**
 * <b>Projection-wire visuals:</b>
 * a short, faintly sagging pale-blue wire between a bound entity and the entity or block
 * it is bound to, drawn as two perpendicular strands.
 *
 * <p>Drawn with {@code RenderType.debugQuads()} - a cheap coloured quad stream that
 * needs no texture. The wire is measured against the interpolated positions, so it
 * follows moving entities smoothly.
 */
@EventBusSubscriber(value = Dist.CLIENT, modid = "fate_tensura_addon")
public final class WireBindRenderer {

    /** Anchor bind: world block-position packed in {@code anchor}, used when {@code otherId} is negative. */
    private record Bind(int otherId, long anchor, long until) {}

    /**
     * Keyed by the bound entity's id, so each entity has at most one wire and a new payload
     * replaces the old one.
     */
    private static final Map<Integer, Bind> BINDS = new HashMap<>();
    private static final int SEGMENTS = 24;
    private static final float HALF_WIDTH = 0.025F;

    private WireBindRenderer() {}

    public static void accept(WireBindPayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        if (payload.ticks() <= 0) {
            BINDS.remove(payload.boundId());
        } else {
            // The wire keeps drawing for 20 ticks past the duration in the payload.
            BINDS.put(payload.boundId(),
                    new Bind(payload.otherId(), payload.anchor(), level.getGameTime() + payload.ticks() + 20));
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing only at this stage keeps the wire to one pass per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (BINDS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        long now = mc.level.getGameTime();
        // Expired binds are pruned only here, so they are removed only while frames render with
        // binds present.
        BINDS.values().removeIf(b -> b.until < now);

        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Moving the origin by the camera lets world coordinates be passed straight to the
        // vertices.
        pose.translate(-cam.x, -cam.y, -cam.z);

        Matrix4f matrix = pose.last().pose();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer consumer = buffers.getBuffer(RenderType.debugQuads());

        for (Map.Entry<Integer, Bind> entry : BINDS.entrySet()) {
            Entity a = mc.level.getEntity(entry.getKey());
            // Unloaded entities are skipped but their bind is kept until it expires.
            if (a == null) continue;
            Bind bind = entry.getValue();

            // Source: the entity's middle, at its interpolated position.
            Vec3 from = a.getPosition(partial).add(0, a.getBbHeight() * 0.5, 0);
            Vec3 to;
            // A negative otherId selects the block anchor instead of an entity.
            if (bind.otherId >= 0) {
                Entity b = mc.level.getEntity(bind.otherId);
                if (b == null) continue;
                to = b.getPosition(partial).add(0, b.getBbHeight() * 0.5, 0);
            } else {
                // Target: a fixed world point - the anchor tether.
                to = Vec3.atCenterOf(BlockPos.of(bind.anchor));
            }

            // The phase advances 0.3 per tick, so the bright/dim pattern moves one segment about
            // every 3.3 ticks.
            drawWire(consumer, matrix, from, to, (now + partial) * 0.3F);
        }

        // Flush the wire's quads before the pose is popped.
        buffers.endBatch(RenderType.debugQuads());
        pose.popPose();
    }

    /** Two-strand slack wire from {@code from} to {@code to}: a pale-blue line with a slight
     *  downward sag, the strands lying perpendicular to each other. */
    private static void drawWire(VertexConsumer consumer, Matrix4f matrix,
                                 Vec3 from, Vec3 to, float phase) {
        Vec3 chord = to.subtract(from);
        double length = chord.length();
        // Guards the division below when both ends coincide.
        if (length < 1.0E-3) return;
        // At length 1 the sag is 0.53. From length 3 upward it stays at 0.03.
        double sag = Math.max(0, 3.0 - length) * 0.25 + 0.03;   // slack grows as the wire shortens
        // Unit chord direction. Near-vertical chords (|y| > 0.95) take a fixed X side, because
        // crossing with world up is almost zero there.
        Vec3 axis = chord.scale(1.0 / length);
        // A stable perpendicular frame for the strand ribbon.
        Vec3 side = Math.abs(axis.y) > 0.95 ? new Vec3(1, 0, 0)
                : axis.cross(new Vec3(0, 1, 0)).normalize();
        // The fallback side may be slightly off-perpendicular to the axis, but up is always
        // perpendicular to both.
        Vec3 up = side.cross(axis).normalize();

        for (int strand = 0; strand < 2; strand++) {
            // With HALF_WIDTH 0.025 each strand is 0.05 blocks wide.
            Vec3 ribbonAxis = (strand == 0 ? side : up).scale(HALF_WIDTH);
            for (int i = 0; i < SEGMENTS; i++) {
                double t0 = i / (double) SEGMENTS;
                double t1 = (i + 1) / (double) SEGMENTS;
                Vec3 p0 = point(from, chord, sag, t0);
                Vec3 p1 = point(from, chord, sag, t1);
                // Alternating bright and dim segments that shift along the wire over time.
                boolean bright = ((i + (int) phase) & 1) == 0;
                int r = bright ? 235 : 150;
                int g = bright ? 242 : 165;
                int b = bright ? 255 : 190;
                quad(consumer, matrix, p0, p1, ribbonAxis, r, g, b);
            }
        }
    }

    /** {@code from + t*chord} with the sag applied between the ends. */
    private static Vec3 point(Vec3 from, Vec3 chord, double sag, double t) {
        Vec3 base = from.add(chord.scale(t));
        // The peak dip is at t = 0.5, where 4·t·(1−t) = 1, so the midpoint drops by exactly sag.
        double dip = sag * 4 * t * (1 - t);   // parabola pinned to zero at both ends
        return base.subtract(0, dip, 0);
    }

    /** Emit a flat ribbon quad between two joined points: the pair (p0,p1) spanned by
     *  {@code ribbonAxis} offsets, both sides. */
    private static void quad(VertexConsumer consumer, Matrix4f matrix,
                             Vec3 p0, Vec3 p1, Vec3 ribbonAxis, int r, int g, int b) {
        vertex(consumer, matrix, p0.subtract(ribbonAxis), r, g, b);
        vertex(consumer, matrix, p0.add(ribbonAxis), r, g, b);
        vertex(consumer, matrix, p1.add(ribbonAxis), r, g, b);
        vertex(consumer, matrix, p1.subtract(ribbonAxis), r, g, b);
        // Back face too, so the ribbon is visible from both sides.
        vertex(consumer, matrix, p1.subtract(ribbonAxis), r, g, b);
        vertex(consumer, matrix, p1.add(ribbonAxis), r, g, b);
        vertex(consumer, matrix, p0.add(ribbonAxis), r, g, b);
        vertex(consumer, matrix, p0.subtract(ribbonAxis), r, g, b);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix,
                               Vec3 p, int r, int g, int b) {
        // The debugQuads format holds only position and colour, so no UV, light or normal is set.
        consumer.addVertex(matrix, (float) p.x, (float) p.y, (float) p.z)
                .setColor(r, g, b, 0xFF);
    }
}
