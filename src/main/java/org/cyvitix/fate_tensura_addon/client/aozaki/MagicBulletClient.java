/*
 * Keeps two short-lived client stores fed by network payloads: aiming poses keyed by entity id,
 * and a list of beams. Each accept stamps its entry with the current game time. After translucent
 * blocks, the render handler prunes expired or out-of-range entries. It then draws charge circles,
 * beam sheaths and travelling rings in one glow batch, and the beam cores in a second debug-quads
 * batch, ending each batch before starting the next. The geometry helpers build shapes in world
 * coordinates and rely on the caller having translated the pose stack by minus the camera
 * position. aiming lets other code ask whether a caster's pose is still live.
 */
package org.cyvitix.fate_tensura_addon.client.aozaki;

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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.cyvitix.fate_tensura_addon.client.FateRenderTypes;
import org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiArm;
import org.cyvitix.fate_tensura_addon.network.AozakiPayloads;

/**
 * Client side of Magic Bullet: draws the layered charge circles on the casting
 * hand and the beam from the hand to the struck point. The circles and the
 * beam sheath use the additive "glow" render type; the beam core is drawn
 * opaque with debug quads.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class MagicBulletClient {

    /** Client lifetime of a beam, ticks. */
    private static final int BEAM_LIFE = 12;

    /**
     * until is the game time at which the pose expires. A negative charge still counts for aiming
     * but draws no circles.
     */
    private record Pose(long until, float charge) {}
    /**
     * from and to are the endpoints as received, width scales every drawn part, and start is the
     * game time the beam arrived.
     */
    private record Beam(int entity, Vec3 from, Vec3 to, float width, long start) {}

    /**
     * Keyed by entity id, so a newer pose for the same caster replaces the older one.
     */
    private static final Map<Integer, Pose> POSES = new HashMap<>();
    private static final List<Beam> BEAMS = new ArrayList<>();

    private MagicBulletClient() {}

    /**
     * Returns 0 when no level is loaded; the render handler clears both stores in that case.
     */
    private static long now() {
        ClientLevel level = Minecraft.getInstance().level;
        return level == null ? 0L : level.getGameTime();
    }

    public static void accept(AozakiPayloads.BulletPose payload) {
        // With game time 1000 and ticks 20, the pose lasts through tick 1020.
        POSES.put(payload.entity(), new Pose(now() + payload.ticks(), payload.charge()));
    }

    public static void accept(AozakiPayloads.DrawBeam payload) {
        // Beams are appended rather than keyed, so several beams from one caster can show at once.
        // The flash size grows with width: a width of 0.5 gives 1.6 + 0.8 = 2.4.
        BEAMS.add(new Beam(payload.entity(), new Vec3(payload.from()),
                new Vec3(payload.to()), payload.width(), now()));
        // flash at the struck point when the beam lands
        MagicBulletFlashes.add(new Vec3(payload.to()), 1.6f + payload.width() * 1.6f);
    }

    /** True while the entity's aiming pose has not yet expired. */
    public static boolean aiming(Entity entity) {
        // The check is inclusive, so a pose that ends on the current tick still counts as aiming.
        Pose pose = POSES.get(entity.getId());
        return pose != null && pose.until >= now();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The same stage is used by MagicBulletFlashes, so both sets of effects draw after
        // translucent blocks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Without a level, leftover entries would carry times from an earlier world, so both
        // stores are dropped.
        if (mc.level == null) {
            POSES.clear();
            BEAMS.clear();
            return;
        }
        long now = mc.level.getGameTime();
        // Besides expired poses, any pose ending more than 200 ticks ahead is dropped. For
        // example, a pose stamped at 10000 in one world is removed once the game time reads 100.
        POSES.values().removeIf(p -> p.until < now || p.until > now + 200);
        // Beams older than BEAM_LIFE ticks are removed, and so are beams stamped after the current
        // time.
        BEAMS.removeIf(b -> now - b.start > BEAM_LIFE || now < b.start);
        // When there are no beams and no pose with a non-negative charge, nothing would be
        // visible, so buffer setup is skipped.
        if (BEAMS.isEmpty() && POSES.values().stream().noneMatch(p -> p.charge >= 0f)) {
            return;
        }

        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // The helpers emit world coordinates; this translation makes them camera-relative, and
        // popPose at the end undoes it.
        pose.translate(-cam.x, -cam.y, -cam.z);
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer glow = buffers.getBuffer(FateRenderTypes.glow());

        // Game time wrapped to 0..359, plus the partial tick, drives every spin. Each per-tick
        // rate below (6, -9 and 8) is a whole number, so at the wrap each spin angle changes by
        // whole turns and the spin does not visibly jump.
        float time = (now % 360L) + pt;

        // layered rune circles on the casting hand, growing with the charge
        for (var e : POSES.entrySet()) {
            // Skips poses with a negative charge, and ids whose entity is not loaded or is not a
            // living entity.
            if (e.getValue().charge < 0f || !(mc.level.getEntity(e.getKey())
                    instanceof LivingEntity caster)) {
                continue;
            }
            Vec3 dir = caster.getViewVector(pt);
            Vec3 hand = AozakiArm.hand(caster, pt);
            // For the local player in first person only, the hand point moves 0.45 forward along
            // the view so the circles stay in front of the camera.
            if (caster == mc.player
                    && mc.options.getCameraType().isFirstPerson()) {
                hand = hand.add(dir.scale(0.45)); // push forward of the first-person camera
            }
            float charge = e.getValue().charge;
            // Layers appear one by one as the charge rises.
            double[] at = {-0.25, 0.15, 0.55};
            // at holds each layer's offset along the view from the hand, and radius holds its base
            // size; index i pairs them.
            double[] radius = {0.26, 0.34, 0.22};
            for (int i = 0; i < 3; i++) {
                // Layer i fades in as the charge goes from i*0.25 to i*0.25+0.3. At charge 0.4,
                // layer 0 is full, layer 1 is at (0.4-0.25)/0.3 = 0.5, and layer 2 is hidden.
                float shown = Mth.clamp((charge - i * 0.25f) / 0.3f, 0f, 1f);
                if (shown <= 0f) {
                    continue;
                }
                // Radius grows from 60% to 100% of its base as the layer shows. Even layers spin
                // at 6 degrees per tick and odd ones at -9, each offset by i*40 degrees. Alpha
                // peaks at 230.
                circle(pose, glow, hand.add(dir.scale(at[i])), dir,
                        radius[i] * (0.6 + 0.4 * shown),
                        time * (i % 2 == 0 ? 6f : -9f) + i * 40f,
                        (int) (230f * shown));
            }
        }

        // beams: blue sheath, rune rings travelling along the beam
        for (Beam b : BEAMS) {
            // t runs from 0 on arrival to 1 at BEAM_LIFE. life holds at 1 until t = 0.6 and then
            // falls linearly to 0, so at t = 0.8 it is 0.5.
            float t = (now - b.start + pt) / BEAM_LIFE;
            float life = t < 0.6f ? 1f : Math.max(0f, 1f - (t - 0.6f) / 0.4f);
            Vec3 from = b.from;
            // While the caster is loaded, the beam's start follows its current hand each frame;
            // otherwise the received start point is kept.
            if (mc.level.getEntity(b.entity) instanceof LivingEntity caster) {
                from = AozakiArm.hand(caster, pt);
            }
            float w = b.width * life;
            Vec3 dir = b.to.subtract(from).normalize();
            // Two sheaths, the outer one wider and fainter, both narrowing as life falls.
            ribbon(pose, glow, from, b.to, cam, w * 2.6f, 40, 110, 255, (int) (120f * life));
            ribbon(pose, glow, from, b.to, cam, w * 1.5f, 70, 150, 255, (int) (160f * life));
            // three rune rings ride the beam away from the caster
            for (int k = 0; k < 3; k++) {
                // Each ring's distance cycles from 0 to 4 blocks three times over the beam's life,
                // with the three rings a third of a cycle apart. At t = 0.5 and k = 1, (1.5 +
                // 0.333) mod 1 = 0.833, so d is about 3.33. Ring size uses the full width rather
                // than w, so rings widen and fade with distance but do not shrink with life.
                double d = ((t * 3f + k / 3.0) % 1.0) * 4.0;
                circle(pose, glow, from.add(dir.scale(0.3 + d)), dir,
                        b.width * (0.9 + d * 0.35), time * 8f + k * 30f,
                        (int) (200f * life * (1.0 - d / 4.0)));
            }
            // A fixed ring marks the beam's start point.
            circle(pose, glow, from, dir, b.width * 1.3, time * 6f, (int) (220f * life));
        }
        // The glow batch is flushed here so the opaque core goes out as a separate draw after it.
        buffers.endBatch(FateRenderTypes.glow());

        // the beam core itself, drawn opaque
        VertexConsumer solid = buffers.getBuffer(RenderType.debugQuads());
        // t, life and the start point are recomputed exactly as in the glow loop; the two loops
        // must stay in step or the core and sheath will not line up.
        for (Beam b : BEAMS) {
            float t = (now - b.start + pt) / BEAM_LIFE;
            float life = t < 0.6f ? 1f : Math.max(0f, 1f - (t - 0.6f) / 0.4f);
            Vec3 from = b.from;
            if (mc.level.getEntity(b.entity) instanceof LivingEntity caster) {
                from = AozakiArm.hand(caster, pt);
            }
            float w = b.width * life;
            // A blue strip at 0.75 of the width, with a near-white strip at 0.32 over it, both at
            // full alpha.
            ribbon(pose, solid, from, b.to, cam, w * 0.75f, 50, 130, 255, 255);
            ribbon(pose, solid, from, b.to, cam, w * 0.32f, 235, 248, 255, 255);
        }
        buffers.endBatch(RenderType.debugQuads());
        pose.popPose();
    }

    /**
     * A blue rune circle: outer ring, inner ring, twelve short spokes, and
     * two triangles rotated against each other, all flat quads in the plane
     * perpendicular to the axis.
     */
    static void circle(PoseStack pose, VertexConsumer c, Vec3 centre, Vec3 axis,
            double r, float spin, int alpha) {
        if (alpha <= 0) {
            return;
        }
        Vec3 n = axis.normalize();
        // The reference vector is chosen so it is never nearly parallel to the axis, which keeps
        // the cross product from vanishing. u and v then span the circle's plane.
        Vec3 ref = Math.abs(n.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = n.cross(ref).normalize();
        Vec3 v = n.cross(u).normalize();
        double s0 = Math.toRadians(spin);

        ring(pose, c, centre, u, v, r, r * 0.06, alpha);
        ring(pose, c, centre, u, v, r * 0.78, r * 0.035, alpha);

        for (int k = 0; k < 12; k++) { // twelve spokes
            // Twelve spokes, one every 30 degrees, run from 0.80 to 0.97 of the radius, just
            // inside the outer ring.
            double a = s0 + k * Math.PI / 6;
            Vec3 p0 = point(centre, u, v, r * 0.80, a);
            Vec3 p1 = point(centre, u, v, r * 0.97, a);
            line(pose, c, p0, p1, n, r * 0.05, alpha);
        }

        for (int tri = 0; tri < 2; tri++) { // two triangles, counter-rotating
            for (int k = 0; k < 3; k++) {
                // Triangles turn at -1.5 times the spin, against the spokes. The second is offset
                // by 60 degrees, so together they form a six-point star with its points at 0.74 r.
                double a0 = s0 * -1.5 + tri * Math.PI / 3 + k * 2 * Math.PI / 3;
                double a1 = a0 + 2 * Math.PI / 3;
                line(pose, c, point(centre, u, v, r * 0.74, a0),
                        point(centre, u, v, r * 0.74, a1), n, r * 0.03, (int) (alpha * 0.8));
            }
        }
    }

    private static Vec3 point(Vec3 centre, Vec3 u, Vec3 v, double r, double a) {
        return centre.add(u.scale(Math.cos(a) * r)).add(v.scale(Math.sin(a) * r));
    }

    /** Flat ring made of 32 quad segments. */
    static void ring(PoseStack pose, VertexConsumer c, Vec3 centre, Vec3 u, Vec3 v,
            double r, double width, int alpha) {
        // Each segment is a quad between two angles spanning radius r-width to r+width, so width
        // is half the band's thickness.
        int seg = 32;
        for (int k = 0; k < seg; k++) {
            double a0 = 2 * Math.PI * k / seg;
            double a1 = 2 * Math.PI * (k + 1) / seg;
            Vec3 p0 = point(centre, u, v, r - width, a0);
            Vec3 q0 = point(centre, u, v, r + width, a0);
            Vec3 q1 = point(centre, u, v, r + width, a1);
            Vec3 p1 = point(centre, u, v, r - width, a1);
            quad(pose, c, p0, q0, q1, p1, 110, 190, 255, alpha);
        }
    }

    /** A single stroke from a to b inside the circle's plane. */
    private static void line(PoseStack pose, VertexConsumer c, Vec3 a, Vec3 b,
            Vec3 n, double width, int alpha) {
        // The side vector lies in the plane, across the stroke. A zero-length stroke would make it
        // vanish, so that stroke is skipped instead of normalized.
        Vec3 side = b.subtract(a).cross(n);
        if (side.lengthSqr() < 1e-10) {
            return;
        }
        side = side.normalize().scale(width / 2);
        quad(pose, c, a.add(side), a.subtract(side), b.subtract(side), b.add(side),
                150, 210, 255, alpha);
    }

    /** A flat strip from a to b, turned to face the camera. */
    static void ribbon(PoseStack pose, VertexConsumer c, Vec3 a, Vec3 b, Vec3 cam,
            float width, int r, int g, int bl, int alpha) {
        // The side vector is perpendicular to both the strip and the line of sight to its start,
        // which turns the strip toward the camera. Looking straight along the strip makes it
        // degenerate, and nothing is drawn.
        Vec3 side = b.subtract(a).cross(a.subtract(cam));
        if (side.lengthSqr() < 1e-10) {
            return;
        }
        side = side.normalize().scale(width / 2f);
        quad(pose, c, a.add(side), a.subtract(side), b.subtract(side), b.add(side),
                r, g, bl, alpha);
    }

    /** A camera-facing disc; fades toward the rim. */
    static void orb(PoseStack pose, VertexConsumer c, Vec3 centre, Vec3 cam,
            double radius, int r, int g, int b, int alpha) {
        Vec3 view = centre.subtract(cam);
        // With the camera at the centre there is no view direction, so nothing is drawn.
        if (view.lengthSqr() < 1e-6) {
            return;
        }
        view = view.normalize();
        // A vertical view crossed with world up gives zero, so the x axis stands in as the right
        // vector.
        Vec3 right = view.cross(new Vec3(0, 1, 0));
        if (right.lengthSqr() < 1e-6) {
            right = new Vec3(1, 0, 0);
        }
        right = right.normalize();
        Vec3 up = right.cross(view).normalize();

        PoseStack.Pose last = pose.last();
        int a = Mth.clamp(alpha, 0, 255);
        int n = 20;
        for (int i = 0; i < n; i++) {
            double a0 = 2 * Math.PI * i / n;
            double a1 = 2 * Math.PI * (i + 1) / n;
            Vec3 e0 = centre.add(right.scale(Math.cos(a0) * radius))
                    .add(up.scale(Math.sin(a0) * radius));
            Vec3 e1 = centre.add(right.scale(Math.cos(a1) * radius))
                    .add(up.scale(Math.sin(a1) * radius));
            // Each slice is a four-vertex quad with the centre repeated, which yields a triangle.
            Vec3[] q = {centre, e0, e1, centre};
            // centre bright, rim transparent
            int[] qa = {a, 0, 0, a};
            for (int k = 0; k < 4; k++) {
                c.addVertex(last, (float) q[k].x, (float) q[k].y, (float) q[k].z)
                        .setColor(r, g, b, qa[k]);
            }
            // and the back face, so the orb reads from either side
            for (int k = 3; k >= 0; k--) {
                c.addVertex(last, (float) q[k].x, (float) q[k].y, (float) q[k].z)
                        .setColor(r, g, b, qa[k]);
            }
        }
    }

    /** One quad without normals. Double-sided, so it never vanishes when it
     *  faces away from the camera. */
    static void quad(PoseStack pose, VertexConsumer c, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3,
            int r, int g, int b, int alpha) {
        PoseStack.Pose last = pose.last();
        // Alpha is clamped to 0..255 before it is written, so values outside that range never
        // reach the vertex colour.
        int a = Mth.clamp(alpha, 0, 255);
        Vec3[] q = {p0, p1, p2, p3};
        for (Vec3 p : q) {
            c.addVertex(last, (float) p.x, (float) p.y, (float) p.z).setColor(r, g, b, a);
        }
        // The same four vertices are repeated in reverse winding to form the back face.
        for (int i = 3; i >= 0; i--) {
            c.addVertex(last, (float) q[i].x, (float) q[i].y, (float) q[i].z).setColor(r, g, b, a);
        }
    }
}
