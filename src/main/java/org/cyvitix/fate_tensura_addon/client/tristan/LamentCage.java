/*
 * Keeps client-side cages keyed by entity id. A payload stamps each cage with the client's game
 * time, and logout clears them all. On each frame's AFTER_TRANSLUCENT_BLOCKS stage it drops
 * expired cages and draws nine rings of 28 segments around every living target. Each segment is
 * drawn as two camera-facing quads, a wide dim halo and a thin bright line. The ring planes come
 * from a random source reseeded every frame, so they stay fixed while the rings spin, shrink and
 * brighten with progress.
 */
package org.cyvitix.fate_tensura_addon.client.tristan;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.cyvitix.fate_tensura_addon.client.FateRenderTypes;
import org.cyvitix.fate_tensura_addon.network.TristanPayloads;

/**
 * A cage of glowing rings drawn around a target for a given number of ticks.
 * The ring planes come from a seed built from the target id and the start time,
 * so every client draws the same cage.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class LamentCage {
    private LamentCage() {}

    /**
     * start is the client game time when the payload arrived; ticks is how long the cage lasts.
     */
    private record Cage(long start, int ticks) {}

    /**
     * A second cage for the same entity replaces the first and restarts its timer.
     */
    private static final Map<Integer, Cage> CAGES = new HashMap<>();

    public static void accept(TristanPayloads.Cage cage) {
        ClientLevel level = Minecraft.getInstance().level;
        // With no level there is no clock to stamp, so the payload is dropped.
        if (level != null) CAGES.put(cage.target(), new Cage(level.getGameTime(), cage.ticks()));
    }

    private static final int RINGS = 9;
    /**
     * The segment loop runs s = 0..28, so the last point lands back on the first and closes the
     * ring.
     */
    private static final int SEGMENTS = 28;

    /**
     * Leaving a world discards its cages, since render events stop without a level.
     */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        CAGES.clear();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Draws once per frame at a single stage, and returns at once when there is nothing to
        // draw.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || CAGES.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded, leftover cages are discarded.
        if (mc.level == null) { CAGES.clear(); return; }
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        long now = mc.level.getGameTime();
        // Expires once more than ticks have passed: a 40-tick cage started at 1000 is still drawn
        // at 1040 and removed at 1041.
        CAGES.values().removeIf(c -> now - c.start > c.ticks);

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Vertices are written in world coordinates, so shifting by the camera puts them in view
        // space.
        pose.translate(-cam.x, -cam.y, -cam.z);
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer c = buffers.getBuffer(FateRenderTypes.glow());

        for (var e : CAGES.entrySet()) {
            // Unloaded or non-living targets are skipped this frame, but their cages stay until
            // they expire.
            if (!(mc.level.getEntity(e.getKey()) instanceof LivingEntity target)) continue;
            Cage cage = e.getValue();
            // Progress from 0 to 1, including the partial tick so the motion is smooth between
            // ticks.
            float f = Mth.clamp((now - cage.start + pt) / cage.ticks, 0f, 1f);
            Vec3 centre = target.getPosition(pt).add(0.0, target.getBbHeight() * 0.5, 0.0);
            // Half of the larger box dimension plus 0.3. A 0.6-wide, 1.8-tall target gives 1.2, so
            // the radius goes from 2.16 down to 1.2 once f reaches 0.625.
            double size = Math.max(target.getBbWidth(), target.getBbHeight()) * 0.5 + 0.3;
            // The rings start wide and shrink over the first ~60% of the cage, then hold.
            double radius = size * (1.8 - 0.8 * Math.min(1.0, f * 1.6));
            // The rings revolve over time, alternating direction from ring to ring.
            float spin = (now - cage.start + pt) * 0.030f;
            // Line alpha goes from 120 to 240, and the halo gets a third of that.
            int alpha = (int) (120 + 120 * f);

            // Reseeding from the entity id and start time every frame reproduces the same ring
            // directions, so only spin, radius and alpha change over time.
            RandomSource rand = RandomSource.create(e.getKey() * 31L + cage.start);
            for (int rk = 0; rk < RINGS; rk++) {
                // A random ring plane: its normal in spherical coordinates.
                double th = rand.nextDouble() * Math.PI * 2 + spin * (rk % 2 == 0 ? 1 : -1);
                // acos of a uniform value in [-1, 1] spreads the normals evenly over the sphere
                // rather than bunching them at the poles.
                double ph = Math.acos(2 * rand.nextDouble() - 1);
                Vec3 n = new Vec3(Math.sin(ph) * Math.cos(th), Math.cos(ph), Math.sin(ph) * Math.sin(th));
                // Two perpendicular unit vectors spanning the ring's plane, used as the cosine and
                // sine axes.
                Vec3[] frame = frame(n);
                Vec3 prev = null;
                for (int s = 0; s <= SEGMENTS; s++) {
                    double a = Math.PI * 2 * s / SEGMENTS;
                    Vec3 p = centre.add(frame[0].scale(Math.cos(a) * radius))
                            .add(frame[1].scale(Math.sin(a) * radius));
                    if (prev != null) {
                        // The wide, dim halo is drawn before the thin bright line of the same
                        // segment.
                        ribbon(pose, c, prev, p, cam, 0.09f, 30, 110, 255, alpha / 3); // halo
                        ribbon(pose, c, prev, p, cam, 0.022f, 200, 235, 255, alpha);   // line
                    }
                    prev = p;
                }
            }
        }
        // Draws the glow batch now, at this stage, before the pose is restored.
        buffers.endBatch(FateRenderTypes.glow());
        pose.popPose();
    }

    /** A 4-vertex camera-facing ribbon (flat quad) between two points. */
    private static void ribbon(PoseStack pose, VertexConsumer c, Vec3 a, Vec3 b, Vec3 cam,
                               float width, int r, int g, int bl, int alpha) {
        // Perpendicular to both the segment and the line of sight, so the quad's width faces the
        // camera.
        Vec3 side = b.subtract(a).cross(a.subtract(cam));
        // A segment of zero length, or one seen end-on, has no usable side direction and is
        // skipped.
        if (side.lengthSqr() < 1.0e-10) return;
        side = side.normalize().scale(width / 2f);
        PoseStack.Pose last = pose.last();
        int al = Mth.clamp(alpha, 0, 255);
        for (Vec3 p : new Vec3[] {a.add(side), a.subtract(side), b.subtract(side), b.add(side)}) {
            c.addVertex(last, (float) p.x, (float) p.y, (float) p.z).setColor(r, g, bl, al);
        }
    }

    private static Vec3[] frame(Vec3 n) {
        // A reference nearly parallel to n would make the cross product tiny, so X is used when n
        // is close to vertical.
        Vec3 ref = Math.abs(n.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = n.cross(ref).normalize();
        return new Vec3[] {u, n.cross(u).normalize()};
    }
}
