package org.cyvitix.fate_tensura_addon.client.aozaki;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.cyvitix.fate_tensura_addon.client.FateRenderTypes;
import org.cyvitix.fate_tensura_addon.client.medusa.BloodFortClientState;
import org.cyvitix.fate_tensura_addon.network.AozakiPayloads;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client view of a spiritual land: border walls along the rim of its chunks, motes rising from its ground,
 * a marker at its heart, and the rising waves sent by the server.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class SpiritualLandClient {

    /** Distance up to which border wall segments are drawn. */
    private static final double BORDER_RANGE = 72.0;
    /** Distance up to which the heart is drawn. */
    private static final double HEART_RANGE = 160.0;
    /** Length in blocks of one wall segment. */
    private static final int SEGMENT = 2;
    /** The height of the drawn wall, standing on the land's own ground. */
    private static final int WALL = 5;
    /** Lifetime of a rising wave, in ticks. */
    private static final int RISE = 30;
    /**
     * Motes pick a colour at random; the heart's spiral always uses the first.
     */
    private static final Vector3f[] MOTES = {
            new Vector3f(0.35f, 0.7f, 1.0f), new Vector3f(0.55f, 0.95f, 1.0f),
            new Vector3f(0.6f, 1.0f, 0.75f), new Vector3f(0.9f, 0.95f, 1.0f)};

    @Nullable
    private static Vec3 heart;
    /**
     * Picks the wall tint in gradient().
     */
    private static boolean own;
    /** Whether the server lets this player see the land. */
    private static boolean sees;

    private SpiritualLandClient() {
    }

    private record Edge(int x0, int z0, int x1, int z1) {
    }

    /**
     * Keys are ChunkPos longs; GROUND below is keyed by BlockPos.asLong with y fixed at 0.
     */
    private static final Set<Long> CHUNKS = new HashSet<>();
    private static final List<Edge> EDGES = new ArrayList<>();
    /** Ground height per column, cached once probed. */
    private static final Map<Long, Integer> GROUND = new HashMap<>();

    /**
     * Each view replaces the whole state, and the height cache is dropped so columns are probed
     * again. An empty chunk list only clears heart, which is enough to hide everything, since
     * visible() requires it.
     */
    public static void accept(AozakiPayloads.LandView p) {
        CHUNKS.clear();
        EDGES.clear();
        GROUND.clear();
        if (p.chunks().isEmpty()) {
            heart = null;
            return;
        }
        CHUNKS.addAll(p.chunks());
        heart = Vec3.atBottomCenterOf(p.heart());
        own = p.own();
        sees = p.sees();
        // Only the outer rim of the union of chunks gets a border; shared edges are skipped.
        for (long key : CHUNKS) {
            ChunkPos c = new ChunkPos(key);
            int x0 = c.getMinBlockX();
            int z0 = c.getMinBlockZ();
            // The far edge lies on the next chunk's first block, so edges fall on block
            // boundaries.
            int x1 = x0 + 16;
            int z1 = z0 + 16;
            // Two chunks side by side at (0,0) and (1,0) give 6 edges, not 8.
            if (!CHUNKS.contains(ChunkPos.asLong(c.x, c.z - 1))) EDGES.add(new Edge(x0, z0, x1, z0));
            if (!CHUNKS.contains(ChunkPos.asLong(c.x, c.z + 1))) EDGES.add(new Edge(x0, z1, x1, z1));
            if (!CHUNKS.contains(ChunkPos.asLong(c.x - 1, c.z))) EDGES.add(new Edge(x0, z0, x0, z1));
            if (!CHUNKS.contains(ChunkPos.asLong(c.x + 1, c.z))) EDGES.add(new Edge(x1, z0, x1, z1));
        }
    }

    private record Rising(Vec3 at, long start) {
    }

    private static final List<Rising> RISING = new ArrayList<>();

    public static void accept(AozakiPayloads.LandWave p) {
        // Waves are stamped with the client's game time. With no level the stamp is 0, and the
        // first render drops them as expired.
        long now = Minecraft.getInstance().level == null ? 0 : Minecraft.getInstance().level.getGameTime();
        for (BlockPos at : p.at()) {
            RISING.add(new Rising(Vec3.atBottomCenterOf(at), now));
        }
    }

    /**
     * own and sees are left as they were; a null heart already hides the land.
     */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        heart = null;
        CHUNKS.clear();
        EDGES.clear();
        GROUND.clear();
        RISING.clear();
    }

    /**
     * The land is shown if the server marked it visible to this player, or if the player can sense it.
     */
    private static boolean visible() {
        LocalPlayer player = Minecraft.getInstance().player;
        // A null heart means there is no land to show.
        return heart != null && player != null
                && (sees || BloodFortClientState.senses(player));
    }

    private static boolean inside(double x, double z) {
        // Mth.floor before the shift puts negative coordinates in the right chunk: x = -0.5 gives
        // block -1 and chunk -1.
        return CHUNKS.contains(ChunkPos.asLong(Mth.floor(x) >> 4, Mth.floor(z) >> 4));
    }

    /** {@link Integer#MIN_VALUE} where the chunk is not loaded client-side: no ground, no wall. */
    private static int ground(int x, int z) {
        long key = BlockPos.asLong(x, 0, z);
        Integer y = GROUND.get(key);
        if (y != null) {
            return y;
        }
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !level.hasChunk(x >> 4, z >> 4)) {
            return Integer.MIN_VALUE; // not cached: the chunk may still arrive
        }
        int h = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        // A heightmap at the minimum build height means an empty column. Like an unloaded one, it
        // is not cached and is probed again next time.
        if (h <= level.getMinBuildHeight()) {
            return Integer.MIN_VALUE;
        }
        // Cached until the next LandView or logout, so later block changes do not move walls or
        // motes.
        GROUND.put(key, h);
        return h;
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // visible() also makes heart and mc.player non-null for the rest of this method.
        if (!visible() || mc.level == null || mc.isPaused()) {
            return;
        }
        RandomSource rng = mc.level.random;
        // Motes rise from the land's ground around the player, and only inside the land.
        for (int k = 0; k < 4; k++) {
            // Four tries per tick inside a 40-block square centred on the player; tries that fall
            // outside the land or on unloaded ground are dropped, not retried.
            double x = mc.player.getX() + (rng.nextDouble() - 0.5) * 40;
            double z = mc.player.getZ() + (rng.nextDouble() - 0.5) * 40;
            if (!inside(x, z)) {
                continue;
            }
            int g = ground(Mth.floor(x), Mth.floor(z));
            if (g == Integer.MIN_VALUE) {
                continue;
            }
            double y = g + rng.nextDouble() * 4.0;
            mc.level.addParticle(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(),
                            MOTES[rng.nextInt(MOTES.length)], 0.35f + rng.nextFloat() * 0.3f),
                    x, y, z, (rng.nextDouble() - 0.5) * 0.01, 0.015 + rng.nextDouble() * 0.02,
                    (rng.nextDouble() - 0.5) * 0.01);
        }
        // Near the heart, motes spiral up from a ring around it.
        if (heart.distanceToSqr(mc.player.position()) < 48 * 48 && mc.level.getGameTime() % 2 == 0) {
            double a = rng.nextDouble() * Math.PI * 2;
            double r = 0.5 + rng.nextDouble() * 2.5;
            mc.level.addParticle(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), MOTES[0], 0.6f),
                    heart.x + Math.cos(a) * r, heart.y + 0.1, heart.z + Math.sin(a) * r,
                    -Math.cos(a) * r * 0.01, 0.06 + rng.nextDouble() * 0.04, -Math.sin(a) * r * 0.01);
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        long now = mc.level.getGameTime();
        // Drops waves older than RISE ticks, and ones stamped after the current time, which can
        // happen if the game time went backwards.
        RISING.removeIf(r -> now - r.start() > RISE || now < r.start());
        // Waves are drawn even when the land is hidden or gone, so visible() is checked again
        // below.
        if (heart == null && RISING.isEmpty()) {
            return;
        }
        float pt = e.getPartialTick().getGameTimeDeltaPartialTick(false);
        float time = now + pt;
        Vec3 cam = e.getCamera().getPosition();
        PoseStack pose = e.getPoseStack();

        pose.pushPose();
        // Everything below is given in world coordinates; this makes them camera-relative.
        pose.translate(-cam.x, -cam.y, -cam.z);

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer glow = buffers.getBuffer(FateRenderTypes.glow());
        Matrix4f m = pose.last().pose();

        if (visible()) {
            for (Edge edge : EDGES) {
                border(glow, m, edge, cam, time);
            }
            if (heart.distanceToSqr(cam) < HEART_RANGE * HEART_RANGE) {
                heart(pose, glow, cam, time);
            }
        }

        // Rising waves: a widening ring on the ground and a short pillar that fades in and out.
        for (Rising r : RISING) {
            // progress goes 0..1 over the wave's life. The fade rises over the first 20%, then
            // falls to 0; at progress 0.6 the fade is 0.5.
            float progress = Math.min(1.0f, (now - r.start() + pt) / RISE);
            float fade = progress < 0.2f ? progress / 0.2f : 1.0f - (progress - 0.2f) / 0.8f;
            MagicBulletClient.circle(pose, glow, r.at().add(0, 0.05, 0), new Vec3(0, 1, 0),
                    0.9 + 0.4 * progress, time * 6.0f, (int) (230 * fade));
            MagicBulletClient.ribbon(pose, glow, r.at(), r.at().add(0, 3.0 * fade, 0),
                    cam, 0.9f, 90, 170, 255, (int) (150 * fade));
        }

        // Flushes the glow buffer now, so it is drawn in this stage.
        buffers.endBatch(FateRenderTypes.glow());
        pose.popPose();
    }

    /** The border, drawn as a wall standing on the land's own ground. */
    private static void border(VertexConsumer c, Matrix4f m, Edge e, Vec3 cam, float time) {
        double mx = (e.x0() + e.x1()) / 2.0;
        double mz = (e.z0() + e.z1()) / 2.0;
        // Skip whole edges whose midpoint is well out of range.
        if ((mx - cam.x) * (mx - cam.x) + (mz - cam.z) * (mz - cam.z) > 6400.0) {
            return;
        }
        int len = Math.max(Math.abs(e.x1() - e.x0()), Math.abs(e.z1() - e.z0()));
        int dx = Integer.signum(e.x1() - e.x0());
        int dz = Integer.signum(e.z1() - e.z0());
        // Edges run along one axis, so one of dx and dz is 0; a 16-block edge gives 8 segments.
        for (int s = 0; s < len; s += SEGMENT) {
            int ax = e.x0() + dx * s;
            int az = e.z0() + dz * s;
            int bx = ax + dx * SEGMENT;
            int bz = az + dz * SEGMENT;
            double d2 = (ax - cam.x) * (ax - cam.x) + (az - cam.z) * (az - cam.z);
            if (d2 > BORDER_RANGE * BORDER_RANGE) {
                continue;
            }
            // Probe the ground on the column just inside the land, not the one across the edge.
            int ga = ground(ax - (dz != 0 && inside(ax - 0.5, az + 0.5) ? 1 : 0),
                    az - (dx != 0 && inside(ax + 0.5, az - 0.5) ? 1 : 0));
            int gb = ground(bx - (dz != 0 && inside(bx - 0.5, bz + 0.5) ? 1 : 0),
                    bz - (dx != 0 && inside(bx + 0.5, bz - 0.5) ? 1 : 0));
            if (ga == Integer.MIN_VALUE || gb == Integer.MIN_VALUE) {
                continue;
            }
            // Full strength within 48 blocks, fading to 0 at 72.
            float near = (float) Mth.clamp((BORDER_RANGE - Math.sqrt(d2)) / 24.0, 0, 1);
            float shimmer = 0.55f + 0.45f * Mth.sin(time * 0.06f + (ax + az) * 0.35f);
            int alpha = (int) (110 * near * shimmer);
            if (alpha <= 2) {
                continue;
            }
            // The wall height sways between 80% and 100% of WALL along the edge.
            float h = WALL * (0.8f + 0.2f * Mth.sin(time * 0.04f + (ax - az) * 0.2f));
            gradient(c, m, ax, ga, az, bx, gb, bz, h, alpha);
        }
    }

    private static void gradient(VertexConsumer c, Matrix4f m, double ax, double ay, double az, double bx, double by, double bz, float h, int alpha) {
        int r = own ? 140 : 90;
        int g = own ? 200 : 170;
        int b = 255;
        // Full alpha at the ground and 0 at the top, so the wall fades upward. The second quad
        // repeats the vertices in reverse winding.
        c.addVertex(m, (float) ax, (float) ay, (float) az).setColor(r, g, b, alpha);
        c.addVertex(m, (float) bx, (float) by, (float) bz).setColor(r, g, b, alpha);
        c.addVertex(m, (float) bx, (float) (by + h), (float) bz).setColor(r, g, b, 0);
        c.addVertex(m, (float) ax, (float) (ay + h), (float) az).setColor(r, g, b, 0);
        // back face, so the wall shows from both sides
        c.addVertex(m, (float) ax, (float) (ay + h), (float) az).setColor(r, g, b, 0);
        c.addVertex(m, (float) bx, (float) (by + h), (float) bz).setColor(r, g, b, 0);
        c.addVertex(m, (float) bx, (float) by, (float) bz).setColor(r, g, b, alpha);
        c.addVertex(m, (float) ax, (float) ay, (float) az).setColor(r, g, b, alpha);
    }

    /** The heart: ground rings, a knot of rotating rings with a glowing core, and a pillar of light above it. */
    private static void heart(PoseStack pose, VertexConsumer c, Vec3 cam, float time) {
        Vec3 h = heart;
        Vec3 up = new Vec3(0, 1, 0);
        MagicBulletClient.circle(pose, c, h.add(0, 0.06, 0), up, 3.2, time * 0.8f, 200);
        MagicBulletClient.circle(pose, c, h.add(0, 0.08, 0), up, 1.8, -time * 1.3f, 170);

        // The knot: three rings on slowly wandering axes, spinning in alternating directions.
        Vec3 knot = h.add(0, 2.6 + 0.15 * Mth.sin(time * 0.05f), 0);
        for (int k = 0; k < 3; k++) {
            double t = time * (0.02 + 0.012 * k) + k * 2.1;
            Vec3 axis = new Vec3(Math.sin(t) * Math.cos(t * 0.7), Math.cos(t), Math.sin(t) * Math.sin(t * 0.7));
            MagicBulletClient.circle(pose, c, knot, axis, 1.1 - 0.2 * k, time * (k % 2 == 0 ? 5 : -6), 220);
        }
        float pulse = 0.75f + 0.25f * Mth.sin(time * 0.1f);
        MagicBulletClient.orb(pose, c, knot, cam, 0.9 * pulse, 120, 190, 255, 200);
        MagicBulletClient.orb(pose, c, knot, cam, 0.35 * pulse, 230, 245, 255, 255);

        Vec3 below = knot.add(0, -1.4, 0);
        Vec3 above = knot.add(0, 1.4, 0);
        // The pillar rises from the heart to 64 above it, leaving a 1.4-block gap above and below
        // the knot.
        Vec3 top = h.add(0, 64, 0);
        // A wide faint ribbon with a narrow brighter one over it, below and above the knot.
        MagicBulletClient.ribbon(pose, c, h, below, cam, 0.3f, 80, 160, 255, (int) (28 * pulse));
        MagicBulletClient.ribbon(pose, c, above, top, cam, 0.3f, 80, 160, 255, (int) (28 * pulse));
        MagicBulletClient.ribbon(pose, c, h, below, cam, 0.1f, 190, 230, 255, (int) (45 * pulse));
        MagicBulletClient.ribbon(pose, c, above, top, cam, 0.1f, 190, 230, 255, (int) (45 * pulse));
    }
}
