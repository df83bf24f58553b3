/*
 * Builds and draws short-lived curved bone spikes on the client. accept rebuilds the bones from
 * the payload seed, so the same seed, count and size give the same shape, and stores the level
 * game time as the burst's start in the shared BURSTS list. onRenderLevel prunes expired bursts
 * and then makes two passes over the list: solid tubes first, then glow strips. Both passes use
 * the same time-based grow factor. at is the one curve function used by both tube and glowLine, so
 * both layers always line up.
 */
package org.cyvitix.fate_tensura_addon.client.baobhan;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.cyvitix.fate_tensura_addon.client.FateRenderTypes;
import org.cyvitix.fate_tensura_addon.network.BaobhanPayloads;
import org.joml.Matrix4f;

/**
 * Client-only bone burst: curved, tapered bone spikes rebuilt from the payload's
 * seed, which grow out of an entity (or a fixed centre), hold, then sink back.
 * Each bone is drawn as a solid tube plus a camera-facing glow strip.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class BoneBurst {
    /**
     * Ticks to reach full length. Together with HOLD and SINK, a burst lives 4 + 50 + 12 = 66
     * ticks.
     */
    private static final int GROW = 4;
    private static final int HOLD = 50;
    private static final int SINK = 12;
    /**
     * Segments along each bone, shared by the tube and the glow strip so both follow the same
     * points.
     */
    private static final int SEGMENTS = 8;

    /** One spike: a direction, a bend offset, its length and base radius. */
    private record Bone(Vec3 dir, Vec3 bend, double length, double radius) {}
    /** Follows the entity while it exists; centre is the fallback origin. */
    private record Burst(int entity, Vec3 centre, long start, List<Bone> bones) {}
    /**
     * Every live burst. accept appends to it; onRenderLevel removes expired entries and iterates
     * the rest.
     */
    private static final List<Burst> BURSTS = new ArrayList<>();

    private BoneBurst() {}

    public static void accept(BaobhanPayloads.Bones payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        // Seeding from the payload makes the directions, bends and sizes below repeatable for a
        // given seed.
        RandomSource random = RandomSource.create(payload.seed());
        double size = payload.size();
        List<Bone> bones = new ArrayList<>();
        for (int i = 0; i < payload.count(); i++) {
            double a = random.nextDouble() * Math.PI * 2;
            // up ranges from -0.35 to 0.9 before normalising, so most spikes point outward and
            // upward and a few dip slightly downward.
            double up = -0.35 + random.nextDouble() * 1.25;
            Vec3 dir = new Vec3(Math.cos(a), up, Math.sin(a)).normalize();
            // The cross product with world up is horizontal and perpendicular to dir; it is near
            // zero for a near-vertical dir, hence the x-axis fallback.
            Vec3 side = dir.cross(new Vec3(0, 1, 0));
            if (side.lengthSqr() < 1.0E-4) {
                side = new Vec3(1, 0, 0);
            }
            // The bend is 0.35 to 0.75 upward plus a sideways part of up to ±0.3.
            Vec3 bend = new Vec3(0, 1, 0).scale(0.35 + random.nextDouble() * 0.4)
                    .add(side.normalize().scale((random.nextDouble() - 0.5) * 0.6));
            // With size 1, length falls in 1.4 to 3.0 and base radius in 0.06 to 0.11.
            bones.add(new Bone(dir, bend,
                    size * (1.4 + random.nextDouble() * 1.6),
                    size * (0.06 + random.nextDouble() * 0.05)));
        }
        Vec3 c = new Vec3(payload.centre());
        BURSTS.add(new Burst(payload.entity(), c, mc.level.getGameTime(), bones));
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing happens only at this one stage, so each burst is drawn once per frame; an empty
        // list skips all setup.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || BURSTS.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // With no level loaded, leftover bursts are dropped instead of kept for later.
            BURSTS.clear();
            return;
        }
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        long now = mc.level.getGameTime();
        // Removes a burst once more than 66 ticks have elapsed, and any burst whose start lies
        // after the current game time.
        BURSTS.removeIf(b -> now - b.start > GROW + HOLD + SINK || now < b.start);

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Shifting by the negated camera position lets the vertices below be given in world
        // coordinates.
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = pose.last().pose();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        // solid bone bodies
        VertexConsumer solid = buffers.getBuffer(RenderType.debugQuads());
        for (Burst b : BURSTS) {
            double t = (now - b.start) + pt;
            // Cubic ease-out while growing, 1 while holding, then a linear fall to 0. At t = 2,
            // grow is 1 - 0.5³ = 0.875; at t = 60, it is 1 - (60 - 54) / 12 = 0.5.
            double grow = t < GROW ? 1 - Math.pow(1 - t / GROW, 3)
                    : t > GROW + HOLD ? Math.max(0, 1 - (t - GROW - HOLD) / SINK) : 1;
            Vec3 c = centre(mc, b, pt);
            for (Bone bone : b.bones) {
                tube(solid, m, c, bone, grow);
            }
        }
        // Flushing the solid batch before requesting the glow buffer keeps the two render types in
        // separate draws.
        buffers.endBatch(RenderType.debugQuads());

        // red glow strips, brighter just after emerging
        VertexConsumer glow = buffers.getBuffer(FateRenderTypes.glow());
        for (Burst b : BURSTS) {
            double t = (now - b.start) + pt;
            double grow = t < GROW ? 1 - Math.pow(1 - t / GROW, 3)
                    : t > GROW + HOLD ? Math.max(0, 1 - (t - GROW - HOLD) / SINK) : 1;
            Vec3 c = centre(mc, b, pt);
            // Base alpha 110 is scaled by grow and boosted 1.6× while t < 14. At t = 5 this gives
            // 176, later 110. The call site caps it at 255.
            int alpha = (int) (110 * Math.min(1.0, grow) * (t < GROW + 10 ? 1.6 : 1.0));
            for (Bone bone : b.bones) {
                glowLine(glow, m, c, bone, grow, cam, Math.min(255, alpha));
            }
        }
        buffers.endBatch(FateRenderTypes.glow());
        pose.popPose();
    }

    private static Vec3 centre(Minecraft mc, Burst b, float pt) {
        Entity e = mc.level.getEntity(b.entity);
        // Follows the entity's interpolated position at half its bounding-box height, or uses the
        // stored centre when the entity is not in the level.
        return e == null ? b.centre : e.getPosition(pt).add(0, e.getBbHeight() * 0.5, 0);
    }

    private static Vec3 at(Vec3 c, Bone bone, double u, double grow) {
        // s is the distance along dir, scaled by grow so the whole bone extends and retracts from
        // its base.
        double s = u * grow * bone.length;
        // The bend grows with s², so the curve leaves the centre along dir and bends more toward
        // the tip. At u = 1 and grow = 1, the bend offset is 0.6 × length × bend.
        return c.add(bone.dir.scale(s)).add(bone.bend.scale(s * s / bone.length * 0.6));
    }

    private static void tube(VertexConsumer c, Matrix4f m, Vec3 centre, Bone bone, double grow) {
        // A nearly retracted bone is skipped.
        if (grow <= 0.01) {
            return;
        }
        Vec3 axis = bone.dir;
        // n1 and n2 form a frame perpendicular to the straight dir, not to the curved tangent,
        // with the same near-vertical fallback used in accept.
        Vec3 n1 = axis.cross(new Vec3(0, 1, 0));
        if (n1.lengthSqr() < 1.0E-4) {
            n1 = new Vec3(1, 0, 0);
        }
        n1 = n1.normalize();
        Vec3 n2 = axis.cross(n1).normalize();
        // Four sides give a square cross-section. The per-face shade factors darken faces to
        // suggest lighting.
        Vec3[] sides = {n1, n2, n1.scale(-1), n2.scale(-1)};
        float[] shade = {1.0f, 0.82f, 0.68f, 0.86f};
        for (int i = 0; i < SEGMENTS; i++) {
            double u0 = i / (double) SEGMENTS, u1 = (i + 1) / (double) SEGMENTS;
            Vec3 p0 = at(centre, bone, u0, grow), p1 = at(centre, bone, u1, grow);
            // The radius tapers linearly from full at the base to 8% at the tip.
            double r0 = bone.radius * (1 - u0 * 0.92), r1 = bone.radius * (1 - u1 * 0.92);
            int[] col0 = colour(u0), col1 = colour(u1);
            for (int k = 0; k < 4; k++) {
                Vec3 a = sides[k];
                Vec3 d = sides[(k + 1) % 4];
                float sh = shade[k];
                // One quad per face per segment, spanning side k to side k+1 between rings p0 and
                // p1.
                vertex(c, m, p0.add(a.scale(r0)), col0, sh);
                vertex(c, m, p0.add(d.scale(r0)), col0, sh);
                vertex(c, m, p1.add(d.scale(r1)), col1, sh);
                vertex(c, m, p1.add(a.scale(r1)), col1, sh);
            }
        }
    }

    /** Dark red at the base, fading to pale bone toward the tip. */
    private static int[] colour(double u) {
        // k saturates at u = 0.625, so from there to the tip the colour stays at (238, 214, 214);
        // the base is (140, 12, 36).
        double k = Math.min(1, u * 1.6);
        return new int[]{
                (int) (140 + 98 * k),
                (int) (12 + 202 * k),
                (int) (36 + 178 * k)};
    }

    private static void vertex(VertexConsumer c, Matrix4f m, Vec3 p, int[] rgb, float shade) {
        // Shade scales only RGB; alpha is always opaque.
        c.addVertex(m, (float) p.x, (float) p.y, (float) p.z)
                .setColor((int) (rgb[0] * shade), (int) (rgb[1] * shade), (int) (rgb[2] * shade), 255);
    }

    private static void glowLine(VertexConsumer c, Matrix4f m, Vec3 centre, Bone bone, double grow, Vec3 cam, int alpha) {
        if (grow <= 0.01 || alpha <= 0) {
            return;
        }
        Vec3 prev = at(centre, bone, 0, grow);
        for (int i = 1; i <= SEGMENTS; i++) {
            double u = i / (double) SEGMENTS;
            Vec3 p = at(centre, bone, u, grow);
            Vec3 along = p.subtract(prev);
            // The width is perpendicular to both the segment and the line to the camera, so the
            // strip faces the viewer. It is 2.2 × radius, narrowing to 20% of that at the tip.
            Vec3 w = along.cross(p.subtract(cam)).normalize().scale(bone.radius * 2.2 * (1 - u * 0.8));
            // The quad corners come from the segment's two endpoints, each offset by ±w.
            for (Vec3 v : new Vec3[]{prev.subtract(w), prev.add(w), p.add(w), p.subtract(w)}) {
                c.addVertex(m, (float) v.x, (float) v.y, (float) v.z).setColor(220, 20, 50, alpha);
            }
            prev = p;
        }
    }
}
