/*
 * Keeps client-side state for two server-driven shadow effects and draws both each frame. Pool
 * payloads set or clear a radius per caster id in POOLS, and ribbon payloads add timed entries to
 * RIBBONS, stamped with the client game time. In the after-translucent-blocks stage, onRender
 * prunes entries whose entity is gone or whose time is up. It then feeds pool and ribbons, which
 * write coloured quads into one debug-quad buffer that is flushed before the pose is popped.
 * Logging out empties both collections.
 */
package org.cyvitix.fate_tensura_addon.client.tamamo;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.cyvitix.fate_tensura_addon.network.TamamoPayloads;
import org.joml.Matrix4f;

/**
 * Client-side rendering of the dark shadow pools around casters and the
 * shadow ribbons wound around targets, both driven by server payloads.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class ShadowClient {

    /**
     * Times are client game ticks: start is when the payload arrived and until is start plus the
     * payload's tick count; target is an entity id looked up again each frame.
     */
    private record Ribbon(int caster, int target, int kind, long until, long start) {
    }

    /**
     * Caster entity id to pool radius in blocks; a caster has at most one pool because a new
     * payload overwrites its entry.
     */
    private static final Map<Integer, Float> POOLS = new ConcurrentHashMap<>();
    /**
     * Every access apart from the emptiness check in onRender happens while holding this list's
     * own lock.
     */
    private static final List<Ribbon> RIBBONS = new ArrayList<>();

    private ShadowClient() {
    }

    public static void accept(TamamoPayloads.ShadowPool p) {
        // A radius of zero or below removes the caster's pool; any positive radius replaces the
        // previous one.
        if (p.radius() <= 0) {
            POOLS.remove(p.casterId());
        } else {
            POOLS.put(p.casterId(), p.radius());
        }
    }

    public static void accept(TamamoPayloads.Ribbon r) {
        ClientLevel level = Minecraft.getInstance().level;
        // Without a loaded level there is no clock to stamp the ribbon with, so the payload is
        // dropped.
        if (level == null) return;
        long now = level.getGameTime();
        synchronized (RIBBONS) {
            // one active ribbon per (target, kind)
            RIBBONS.removeIf(r2 -> r2.target == r.targetId() && r2.kind == r.kind());
            // Example: arriving at tick 1000 with ticks 60 gives start 1000 and until 1060, so
            // onRender drops it from tick 1060 on.
            RIBBONS.add(new Ribbon(r.casterId(), r.targetId(), r.kind(),
                    now + r.ticks(), now));
        }
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // The event fires once per stage; drawing only in this one draws the shadows once per
        // frame, after translucent blocks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || (POOLS.isEmpty() && RIBBONS.isEmpty())) return;
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Time in seconds, 20 ticks each, including the fraction of the current tick; tick 200
        // with partial 0.5 gives 10.025.
        float t = (level.getGameTime() + pt) / 20f;
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Shifting by the negative camera position lets every vertex below be given in world
        // coordinates.
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = pose.last().pose();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer c = buffers.getBuffer(RenderType.debugQuads());

        // Pools whose caster is no longer in the client level are forgotten here, so their entries
        // do not linger.
        POOLS.keySet().removeIf(id -> level.getEntity(id) == null);
        for (var e : POOLS.entrySet()) {
            Entity caster = level.getEntity(e.getKey());
            if (caster != null) {
                pool(c, m, level, caster.getPosition(pt), e.getValue(), t);
            }
        }

        long now = level.getGameTime();
        synchronized (RIBBONS) {
            // Expired ribbons and ribbons whose target left the level are removed before drawing.
            RIBBONS.removeIf(r -> r.until <= now || level.getEntity(r.target) == null);
            for (Ribbon r : RIBBONS) {
                Entity target = level.getEntity(r.target);
                if (target != null) {
                    // The age passed in is fractional ticks since the ribbon arrived; it drives
                    // the grow-in.
                    ribbons(c, m, r, target.getPosition(pt),
                            target.getBbWidth(), target.getBbHeight(), now - r.start + pt, cam, t);
                }
            }
        }
        buffers.endBatch(RenderType.debugQuads());
        pose.popPose();
    }

    /**
     * Integer hash of a cell coordinate to a value in 0..1; the multiplications wrap on overflow,
     * and the same cell always gives the same value, so the ragged edge and red veins stay put
     * between frames.
     */
    private static float noise(int x, int z) {
        int h = x * 374761393 + z * 668265263;
        h = (h ^ (h >>> 13)) * 1274126177;
        return ((h ^ (h >>> 16)) & 0xFFFF) / 65535f;
    }

    /**
     * Draws a ragged dark pool over the ground around the caster. Every
     * surface cell sits at its own height, and where a neighbouring cell
     * lies lower a dark wall bridges the step.
     */
    private static void pool(VertexConsumer c, Matrix4f m, ClientLevel level, Vec3 at, float radius, float t) {
        // The grid reaches one cell past the rounded-up radius so the noisy edge can push outward;
        // radius 3.0 gives r 4, span 9 and 81 cells.
        int r = Mth.ceil(radius) + 1;
        int span = r * 2 + 1;
        int bx = Mth.floor(at.x);
        int bz = Mth.floor(at.z);
        int by = Mth.floor(at.y);
        // Cell (dx, dz) is stored at (dx + r) * span + (dz + r), from 0 at (-4, -4) to 80 at (4,
        // 4) when r is 4.
        double[] sy = new double[span * span];
        boolean[] inside = new boolean[span * span];
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                int i = (dx + r) * span + (dz + r);
                sy[i] = surface(level, bx + dx, by, bz + dz);
                double dist = Math.sqrt(dx * dx + dz * dz);
                // The edge shifts by up to 1.25 from fixed noise plus 0.6 from a time wave, so
                // which cells are inside changes as t advances.
                float ragged = (noise(bx + dx, bz + dz) - 0.5f) * 2.5f
                        + Mth.sin(t * 1.5f + dx * 0.7f + dz * 0.5f) * 0.6f;
                // A column with no surface is never inside, and its neighbours draw a one-block
                // wall toward it.
                inside[i] = !Double.isNaN(sy[i]) && dist <= radius + ragged;
            }
        }
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                int wi = (dx + r) * span + (dz + r);
                if (!inside[wi]) continue;
                int wx = bx + dx;
                int wz = bz + dz;
                double dist = Math.sqrt(dx * dx + dz * dz);
                // Opacity fades toward the rim: with radius 3, dist 0 gives 2.1 clamped to 1, dist
                // 3 gives 0.6, and dist 4 gives 0.1 raised to 0.25.
                float a = (float) Mth.clamp((radius - dist) / 2 + 0.6, 0.25, 1);
                // A moving wave pattern; cells where it is close to zero
                // may turn into red veins.
                float swell = Mth.sin(wx * 0.9f + t * 0.8f) * Mth.cos(wz * 0.7f - t * 0.6f);
                boolean red = Math.abs(swell) < 0.035f && noise(wx + 7, wz) > 0.6f;
                float r0 = red ? 0.38f : 0.02f;
                float g0 = 0.0f;
                float b0 = red ? 0.03f : 0.03f;
                float a0 = 0.88f * a;
                // Lifting the quad 0.015 above the surface keeps it off the block's top face.
                float top = (float) sy[wi] + 0.015f;
                c.addVertex(m, wx, top, wz).setColor(r0, g0, b0, a0);
                c.addVertex(m, wx, top, wz + 1).setColor(r0, g0, b0, a0);
                c.addVertex(m, wx + 1, top, wz + 1).setColor(r0, g0, b0, a0);
                c.addVertex(m, wx + 1, top, wz).setColor(r0, g0, b0, a0);
                // Dark walls down to lower neighbouring cells (at most four
                // blocks, one block where the neighbour has no surface).
                for (int[] n : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                    int nx = dx + n[0];
                    int nz = dz + n[1];
                    // Neighbours outside the grid are skipped, so the outermost ring gets no wall
                    // on that side.
                    if (nx < -r || nx > r || nz < -r || nz > r) continue;
                    double ny = sy[(nx + r) * span + (nz + r)];
                    // Example: top 64.015 over a neighbour at 62.0 walls down to 62.0; a neighbour
                    // at 58.0 is cut off at 60.015.
                    double floor = Double.isNaN(ny) ? top - 1.0 : Math.max(ny, top - 4.0);
                    // A neighbour at the same height or higher, within 0.05, needs no wall.
                    if (floor >= top - 0.05) continue;
                    // The wall stands on the shared edge, pushed 0.005 outward so it sits just off
                    // the block face.
                    float x0 = n[0] > 0 ? wx + 1.005f : n[0] < 0 ? wx - 0.005f : wx;
                    float z0 = n[1] > 0 ? wz + 1.005f : n[1] < 0 ? wz - 0.005f : wz;
                    float floorY = (float) floor;
                    // Walls toward an x neighbour lie in a plane of constant x, others in constant
                    // z; the lower edge is drawn at 80 percent opacity.
                    if (n[0] != 0) {
                        c.addVertex(m, x0, top, wz).setColor(0.02f, 0.0f, 0.03f, a0);
                        c.addVertex(m, x0, top, wz + 1).setColor(0.02f, 0.0f, 0.03f, a0);
                        c.addVertex(m, x0, floorY, wz + 1).setColor(0.02f, 0.0f, 0.03f, a0 * 0.8f);
                        c.addVertex(m, x0, floorY, wz).setColor(0.02f, 0.0f, 0.03f, a0 * 0.8f);
                    } else {
                        c.addVertex(m, wx, top, z0).setColor(0.02f, 0.0f, 0.03f, a0);
                        c.addVertex(m, wx + 1, top, z0).setColor(0.02f, 0.0f, 0.03f, a0);
                        c.addVertex(m, wx + 1, floorY, z0).setColor(0.02f, 0.0f, 0.03f, a0 * 0.8f);
                        c.addVertex(m, wx, floorY, z0).setColor(0.02f, 0.0f, 0.03f, a0 * 0.8f);
                    }
                }
            }
        }
    }

    /**
     * Leaves are excluded so the pool can settle on ground under foliage, and blocks with no
     * collision shape never count.
     */
    private static boolean ground(ClientLevel level, BlockPos p) {
        BlockState s = level.getBlockState(p);
        return !s.is(BlockTags.LEAVES) && !s.getCollisionShape(level, p).isEmpty();
    }

    private static double surface(ClientLevel level, int x, int y, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Scans eight heights, from two above the given y to five below, taking the first solid
        // block with a non-solid block above; the result is its collision top, e.g. 63.5 for a
        // bottom slab at 63.
        for (int yy = y + 2; yy >= y - 5; yy--) {
            p.set(x, yy, z);
            if (ground(level, p) && !ground(level, p.above())) {
                return yy + level.getBlockState(p).getCollisionShape(level, p).max(Direction.Axis.Y);
            }
        }
        return Double.NaN;
    }

    /**
     * Draws the bands of one ribbon effect around the target, growing in
     * over the first ticks. Each band is a red strip with a darker strip
     * laid over it.
     */
    private static void ribbons(VertexConsumer c, Matrix4f m, Ribbon r, Vec3 at,
                                float width, float height, float age, Vec3 cam, float t) {
        // Kind 1 draws two bands, kind 2 seven, and every other kind four.
        int bands = r.kind == 1 ? 2 : r.kind == 2 ? 7 : 4;
        // Example: a kind 2 ribbon at age 5 ticks has grow 0.5, so each band covers only the first
        // half of its path; kind 1 is full after 4 ticks.
        float grow = Mth.clamp(age / (r.kind == 1 ? 4 : 10), 0, 1);
        for (int b = 0; b < bands; b++) {
            // Bands are spread evenly around the circle, then each is shifted by up to 1.5 radians
            // from noise keyed on target id and band index, so the pattern stays fixed for one
            // target.
            float off = 6.2831855f * b / bands + noise(r.target, b) * 1.5f;
            List<Vec3> pts = new ArrayList<>();
            // 24 segments give 25 points and 24 quads per strip.
            int segs = 24;
            for (int i = 0; i <= segs; i++) {
                float u = i / (float) segs * grow;
                Vec3 p;
                if (r.kind == 1) {
                    // arcs in from three blocks out and closes onto the target
                    float far = 3.0f * (1 - u);
                    // At u 0.5 the band is 1.5 blocks out and 1.5 + 0.3 * height up; at u 1 it
                    // meets the target at 0.6 of its height.
                    p = at.add(Math.cos(off) * far, Math.sin(u * Mth.PI) * 1.5 + u * height * 0.6,
                            Math.sin(off) * far);
                } else {
                    // spirals up the body, tightening as it rises;
                    // kind 2 turns faster and climbs higher
                    float ang = off + u * 5 + t * (r.kind == 2 ? 1.2f : 0.4f);
                    // Radius shrinks from width * 0.65 + 1.2 at the bottom to width * 0.65 at the
                    // top; width 0.6 goes from 1.59 to 0.39.
                    float rad = width * 0.65f + 1.2f * (1 - u) * (1 - u);
                    p = at.add(Math.cos(ang) * rad, u * height * (r.kind == 2 ? 1.05f : 0.85f),
                            Math.sin(ang) * rad);
                }
                pts.add(p);
            }
            strip(c, m, pts, cam, 0.19f, 0.60f, 0.02f, 0.05f, 0.90f);
            // a narrower dark strip nudged toward the camera over the red one
            List<Vec3> hot = new ArrayList<>();
            for (Vec3 p : pts) {
                // Each point moves 0.01 toward the camera, so the narrower dark strip draws in
                // front and the red shows as a border, 0.04 wide per side at the start.
                hot.add(p.add(cam.subtract(p).normalize().scale(0.01)));
            }
            strip(c, m, hot, cam, 0.15f, 0.02f, 0.0f, 0.03f, 0.97f);
        }
    }

    /** One curved ribbon: a camera-facing strip along the path. */
    private static void strip(VertexConsumer c, Matrix4f m, List<Vec3> pts, Vec3 cam,
                              float halfWidth, float r, float g, float b, float a) {
        for (int i = 0; i < pts.size() - 1; i++) {
            Vec3 p0 = pts.get(i);
            Vec3 p1 = pts.get(i + 1);
            Vec3 dir = p1.subtract(p0);
            // The side vector is perpendicular to the segment and to the line from the camera, so
            // each quad faces the viewer; its length tapers, e.g. to 0.448 of halfWidth on the
            // last of 24 segments.
            Vec3 side = dir.cross(p0.subtract(cam)).normalize()
                    .scale(halfWidth * (1 - 0.6f * i / pts.size()));
            // A segment whose side vector is not a number is left out.
            if (Double.isNaN(side.x)) continue;
            c.addVertex(m, (float) (p0.x - side.x), (float) (p0.y - side.y), (float) (p0.z - side.z))
                    .setColor(r, g, b, a);
            c.addVertex(m, (float) (p0.x + side.x), (float) (p0.y + side.y), (float) (p0.z + side.z))
                    .setColor(r, g, b, a);
            c.addVertex(m, (float) (p1.x + side.x), (float) (p1.y + side.y), (float) (p1.z + side.z))
                    .setColor(r, g, b, a);
            c.addVertex(m, (float) (p1.x - side.x), (float) (p1.y - side.y), (float) (p1.z - side.z))
                    .setColor(r, g, b, a);
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        // Clearing on logout keeps entity ids from one world from being drawn in the next.
        POOLS.clear();
        synchronized (RIBBONS) {
            RIBBONS.clear();
        }
    }
}
