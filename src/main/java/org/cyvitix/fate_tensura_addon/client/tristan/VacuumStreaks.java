package org.cyvitix.fate_tensura_addon.client.tristan;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.cyvitix.fate_tensura_addon.client.FateRenderTypes;
import org.cyvitix.fate_tensura_addon.network.TristanPayloads;

/**
 * Client flight paths and impact bursts for shots sent by the server. One {@link TristanPayloads.Shot}
 * draws a whole streak: a seeded, bent ribbon from a string anchored just in front of the wielder's
 * chest to its mark, followed by a burst of rays on arrival. Each style has its own glow/core palette
 * and ribbon widths.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class VacuumStreaks {
    // Indexed by the clamped shot style (0-3). Glow outer / core inner RGB + the ribbon width pair.
    private static final int[][] GLOW = {{190, 10, 30}, {30, 110, 255}, {60, 150, 255}, {150, 0, 80}};
    /**
     * CORE and WIDTH rows line up with GLOW by style index, so all three arrays need the same four
     * rows in the same order. Each WIDTH pair is {glow width, core width}.
     */
    private static final int[][] CORE = {{255, 120, 130}, {200, 235, 255}, {235, 248, 255}, {255, 70, 170}};
    private static final float[][] WIDTH = {{0.16f, 0.035f}, {0.14f, 0.03f}, {0.90f, 0.22f}, {0.18f, 0.04f}};
    /** Ticks for the tail to catch up with the head after arriving. */
    private static final int FADE = 4;
    /** Ticks the impact burst lasts after arriving. */
    private static final int BURST = 5;

    /**
     * Entries are added by accept and dropped by the prune in onRenderLevel, or all at once when
     * the level changes or there is no level.
     */
    private static final List<Streak> STREAKS = new ArrayList<>();
    /** The level the pending streaks belong to. */
    private static net.minecraft.client.multiplayer.ClientLevel streakLevel;

    private VacuumStreaks() {
    }

    /**
     * Accept a shot from the server. The style is clamped into the palette range so an unknown value
     * still renders with one of the known palettes.
     */
    public static void accept(TristanPayloads.Shot shot) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        if (mc.level != streakLevel) {
            STREAKS.clear();
            streakLevel = mc.level;
        }
        Vec3 focus = new Vec3(shot.point());
        Vec3 start;
        // With no owner the streak starts and ends at the shot point. The axis is then under 0.1
        // long and the frame is skipped, so it only draws if a live tracked entity sits farther
        // away.
        if (shot.owner() < 0) {
            start = focus;
        } else {
            Entity owner = mc.level.getEntity(shot.owner());
            if (owner == null) return; // the wielder is out of our range; no anchor to draw from.
            // The anchor is captured once here, so later frames keep this start point even if the
            // wielder moves.
            start = string(owner, 1f); // begin in front of the wielder's chest.
        }
        // Tracking shots end on a live entity (re-read each frame); non-tracking end on the fixed point.
        STREAKS.add(
                new Streak(
                        shot.target(),
                        shot.owner() < 0 ? start : focus,
                        mc.level.getGameTime(),
                        shot.ticks(),
                        shot.seed(),
                        start,
                        net.minecraft.util.Mth.clamp(shot.style(), 0, 3)));
    }

    /** The anchor string: in front of the wielder's chest, offset sideways from the body facing. */
    private static Vec3 string(Entity owner, float pt) {
        Vec3 look = owner.getViewVector(pt);
        float bodyYaw =
                owner instanceof net.minecraft.world.entity.LivingEntity living
                        ? net.minecraft.util.Mth.rotLerp(pt, living.yBodyRotO, living.yBodyRot)
                        : owner.getViewYRot(pt);
        // Degrees to radians (pi / 180).
        float yaw = bodyYaw * 0.017453292F;
        // A horizontal unit vector perpendicular to the body facing. The anchor is pushed 0.25
        // blocks along it.
        Vec3 right = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
        // Example: a 1.8-tall wielder gives an anchor 1.296 above the feet, 0.7 along the look
        // vector and 0.25 sideways.
        return owner.getPosition(pt)
                .add(0.0, owner.getBbHeight() * 0.72, 0.0)
                .add(look.scale(0.7))
                .add(right.scale(0.25));
    }

    /** Quadratic Bézier: P0 string anchor, P1 bend, P2 target. */
    private static Vec3 quad(Vec3 p0, Vec3 p1, Vec3 p2, double t) {
        double mt = 1.0 - t;
        // t = 0 gives p0 and t = 1 gives p2. At t = 0.5 the point is 0.25*p0 + 0.5*p1 + 0.25*p2.
        return p0.scale(mt * mt).add(p1.scale(2.0 * mt * t)).add(p2.scale(t * t));
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (STREAKS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        // Leaving or changing the world drops every pending streak, so none carries over to the next level.
        if (mc.level == null || mc.level != streakLevel) {
            STREAKS.clear();
            streakLevel = null;
            return;
        }

        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        long now = mc.level.getGameTime();
        // Nothing further can render once head + burst + fade has passed — prune up front.
        STREAKS.removeIf(fs -> now - fs.start > fs.ticks + Math.max(FADE, BURST) + 1);

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Vertices are written in world coordinates, so the pose is shifted by the camera once
        // here.
        pose.translate(-cam.x, -cam.y, -cam.z);

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // One consumer serves every streak and burst. It is flushed once after the loop.
        VertexConsumer vc = buffers.getBuffer(FateRenderTypes.glow());

        for (Streak fs : STREAKS) {
            // Fractional age in ticks, so the head moves smoothly between ticks.
            double d = (now - fs.start) + pt;
            // A tracking shot chases its (possibly moving) target; otherwise it holds the end point.
            Vec3 target = fs.end;
            int[] glowC = GLOW[fs.style];
            int[] coreC = CORE[fs.style];
            float[] wd = WIDTH[fs.style];
            // If the tracked entity is gone or not living, the streak falls back to the stored end
            // point.
            if (fs.target >= 0 && mc.level.getEntity(fs.target) instanceof LivingEntity living) {
                target = living.getPosition(pt).add(0.0, living.getBbHeight() * 0.55, 0.0);
            }

            // The fixed P0 is the wielder's string; the streak draws from it forward along the arc.
            Vec3 P0 = fs.from;
            Vec3 axis = target.subtract(P0);
            double len = axis.length();
            if (len < 0.1) continue; // target on top of the wielder — nothing to aim.

            // Seeded bend so distant viewers see the identical arc.
            RandomSource rnd = RandomSource.create(fs.seed);
            // The generator is rebuilt from the seed every frame, so the bend is identical each
            // frame. The burst rays that draw from the same generator afterwards stay stable too.
            double rAng = rnd.nextDouble() * Math.PI * 2.0;
            // The bend is 18-35% of the length. Example: a 10-block shot bows 1.8-3.5 blocks
            // sideways.
            double offset = 0.18 + rnd.nextDouble() * 0.17;
            Vec3 axN = axis.normalize();
            Vec3[] uv = frame(axN);
            Vec3 bend = uv[0].scale(Math.cos(rAng)).add(uv[1].scale(Math.sin(rAng))).scale(len * offset);
            // The control point sits 40% along the straight line, plus the bend.
            Vec3 P1 = P0.add(axis.scale(0.4)).add(bend);

            double head = Math.min(1.0, d / fs.ticks);
            // The tail trails the head by at most 0.45 of the curve, then catches up over FADE
            // ticks after arrival. Example: ticks = 10 and d = 12 give tail = 0.55. At d = 14,
            // tail = head and no ribbon is drawn.
            double tail = Math.max(0.0, Math.max(head - 0.45, (d - fs.ticks) / (double) FADE));
            // Outer glow + inner core ribbons, brighter towards the head.
            if (tail < head) {
                // About 3 segments per block of visible length, with at least 6. Example: len 10
                // and a span of 0.45 give 13 steps.
                int steps = Math.max(6, (int) (len * (head - tail) * 3.0));
                Vec3 prev = quad(P0, P1, target, tail);
                for (int i = 1; i <= steps; i++) {
                    double t = tail + (head - tail) * i / (double) steps;
                    Vec3 next = quad(P0, P1, target, t);
                    // prog runs from 0 at the tail to 1 at the head. Glow alpha goes from 40 to
                    // 110 and core alpha from 90 to 240.
                    float prog = (float) ((t - tail) / Math.max(0.001, head - tail));
                    ribbon(pose, vc, prev, next, cam, wd[0], glowC[0], glowC[1],
                            glowC[2], (int) (40 + 70 * prog));
                    ribbon(pose, vc, prev, next, cam, wd[1], coreC[0], coreC[1],
                            coreC[2], (int) (90 + 150 * prog));
                    prev = next;
                }
            }

            // Impact burst at the mark; larger for style 2.
            double since = d - fs.ticks;
            // The burst shows for BURST ticks from arrival and fades out with them.
            if (since >= 0 && since < BURST) {
                burst(pose, vc, target, cam, rnd, since, glowC, fs.style == 2 ? 3.0 : 1.0);
            }
        }

        buffers.endBatch(FateRenderTypes.glow());
        pose.popPose();
    }

    /** Spark rays expanding from the impact point, fading over the burst. */
    private static void burst(
            PoseStack pose,
            VertexConsumer vc,
            Vec3 at,
            Vec3 cam,
            RandomSource rnd,
            double since,
            int[] rgb,
            double scale) {
        float alpha = (float) (1.0 - since / BURST);
        // Only the enlarged style-2 burst (scale 3) gets 16 rays and triple width.
        int rays = scale > 1.0 ? 16 : 7;
        for (int i = 0; i < rays; i++) {
            Vec3 dir = new Vec3(rnd.nextDouble() - 0.5, rnd.nextDouble() - 0.5, rnd.nextDouble() - 0.5)
                    .normalize();
            // Reach grows 0.18 blocks per tick. Each ray starts at 35% of its reach, so the centre
            // stays open.
            double reach = (0.35 + since * 0.18 + rnd.nextDouble() * 0.3) * scale;
            Vec3 a = at.add(dir.scale(reach * 0.35));
            Vec3 b = at.add(dir.scale(reach));
            ribbon(pose, vc, a, b, cam, 0.06f * (float) scale, rgb[0], rgb[1], rgb[2], (int) (160 * alpha));
        }
    }

    /** Camera-facing quad built from the cross of the segment and the view axis. */
    private static void ribbon(
            PoseStack pose,
            VertexConsumer vc,
            Vec3 a,
            Vec3 b,
            Vec3 cam,
            float width,
            int r,
            int g,
            int bl,
            int alpha) {
        Vec3 seg = b.subtract(a);
        // The side vector is perpendicular to both the segment and the view ray, so the quad faces
        // the camera.
        Vec3 side = seg.cross(a.subtract(cam));
        // A zero-length segment, or one pointing straight at the camera, has no usable side and
        // draws nothing.
        if (side.lengthSqr() < 1.0E-10) return;
        side = side.normalize().scale(width / 2.0f);

        PoseStack.Pose entry = pose.last();
        alpha = net.minecraft.util.Mth.clamp(alpha, 0, 255);
        for (Vec3 p :
                new Vec3[] {a.add(side), a.subtract(side), b.subtract(side), b.add(side)}) {
            // The corners are emitted in loop order around the quad.
            vc.addVertex(entry, (float) p.x, (float) p.y, (float) p.z)
                    .setColor(r, g, bl, alpha);
        }
    }

    /** Two unit vectors perpendicular to {@code axN}. */
    private static Vec3[] frame(Vec3 axN) {
        // Crossing with a near-parallel reference would give a near-zero vector, so vertical axes
        // use X instead of Y.
        Vec3 ref = Math.abs(axN.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = axN.cross(ref).normalize();
        Vec3 v = axN.cross(u).normalize();
        return new Vec3[] {u, v};
    }

    /**
     * A streak. {@code end} is the fixed aim point; {@code target >= 0} instead chases that (possibly
     * moving) entity id each frame.
     */
    private record Streak(
            int target, Vec3 end, long start, int ticks, int seed, Vec3 from, int style) {}
}
