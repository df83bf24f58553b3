/*
 * Client-side renderer for a curved spear streak thrown from one entity at another, ending in a
 * burst of thorns inside the target. accept stores each incoming payload in FLIGHTS, keyed by the
 * owner's entity id and stamped with the client's game time. Each frame, onRenderLevel draws every
 * live flight as a shaft along a cubic Bezier curve with a blade at its head; once the flight time
 * has passed, it draws thorn cones at the target instead, and it drops the entry after THORNS more
 * ticks. The start point can come from grips that the held-weapon renderers report through anchor,
 * and the RenderLivingEvent pre/post pair tracks which entity is being drawn. All geometry ends up
 * in quad, and tube, cone and bladeAt build their perpendicular axes with frame.
 */
package org.cyvitix.fate_tensura_addon.client.cuchulainn;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

import org.cyvitix.fate_tensura_addon.network.CuPayloads;
import org.joml.Matrix4f;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class GaeBolgStreak {
    private GaeBolgStreak() {}

    /**
     * Carries the target entity id, which side the curve bows toward, the carnage variant, the
     * game tick the payload arrived, and the flight length in ticks.
     */
    private record Flight(int target, boolean left, boolean carnage, long start, int ticks) {}
    /**
     * Holds a grip position in camera space for first person or in entity render space for third
     * person, plus the game tick it was recorded; root ignores it once it is more than two ticks
     * old.
     */
    private record Anchor(Vector3f at, boolean firstPerson, long time) {}

    /**
     * One flight per owner: a new payload for the same owner replaces the earlier flight.
     */
    private static final Map<Integer, Flight> FLIGHTS = new HashMap<>();
    private static final Map<Integer, Anchor> ANCHORS = new HashMap<>();

    /**
     * The start time is the client's current game time, not a value from the payload, and the
     * payload is dropped when no level is loaded.
     */
    public static void accept(CuPayloads.Streak payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) {
            FLIGHTS.put(payload.owner(), new Flight(payload.target(), payload.left(), payload.carnage(),
                    level.getGameTime(), payload.ticks()));
        }
    }

    public static boolean flying(Entity entity) {
        Flight flight = FLIGHTS.get(entity.getId());
        // The flight counts as active until three ticks past its length; for example, with start
        // 100 and ticks 10 this returns true up to game time 112.
        return flight != null && entity.level().getGameTime() < flight.start + flight.ticks + 3L;
    }

    // Whether the held weapon should be hidden while its streak is in flight.
    public static boolean headless(boolean firstPerson) {
        LocalPlayer self = Minecraft.getInstance().player;
        if (firstPerson) {
            return self != null && flying(self);
        }
        // In third person this only means something during a RenderLivingEvent, because drawing is
        // -1 outside one.
        return drawing >= 0 && FLIGHTS.containsKey(drawing)
                && Minecraft.getInstance().level != null
                && Minecraft.getInstance().level.getEntity(drawing) instanceof Entity e && flying(e);
    }

    // The held-weapon renderers hand us their grip in their own frame; stash it
    // for the streak to start from. The first-person grip is kept in camera
    // space; third person is mapped back out of the entity's render pose that
    // we are running inside.
    public static void anchor(boolean firstPerson, Matrix4f matrix, float rootY) {
        Minecraft mc = Minecraft.getInstance();
        // An id of -1 (no local player, or no entity currently rendering) means nothing is stored.
        int id = firstPerson ? (mc.player == null ? -1 : mc.player.getId()) : drawing;
        if (id < 0 || mc.level == null) return;
        // rootY is taken in sixteenths of a block, as an offset along the matrix's local y axis.
        Vector3f at = matrix.transformPosition(0f, rootY / 16f, 0f, new Vector3f());
        // toEntity is the inverse of the entity's render pose, so this undoes that pose and leaves
        // the point in the entity's own frame.
        if (!firstPerson) toEntity.transformPosition(at);
        ANCHORS.put(id, new Anchor(at, firstPerson, mc.level.getGameTime()));
    }

    /**
     * The id of the living entity whose render is in progress, or -1 outside one.
     */
    private static int drawing = -1;
    private static Matrix4f toEntity = new Matrix4f();
    /**
     * Holds saved (drawing, toEntity) pairs so that nested living renders give back the outer
     * entity's state when they finish.
     */
    private static final ArrayDeque<Object[]> NESTED = new ArrayDeque<>();

    @SubscribeEvent
    public static void onRenderPre(RenderLivingEvent.Pre<?, ?> event) {
        // The current state is pushed before it is overwritten, so the matching Post can restore
        // it.
        NESTED.push(new Object[]{drawing, toEntity});
        drawing = event.getEntity().getId();
        // invert with a destination matrix leaves the pose stack's own matrix untouched.
        toEntity = event.getPoseStack().last().pose().invert(new Matrix4f());
    }

    @SubscribeEvent
    public static void onRenderPost(RenderLivingEvent.Post<?, ?> event) {
        // poll removes the most recently pushed pair; a Post with no matching Pre resets the state
        // to its defaults.
        Object[] outer = NESTED.poll();
        drawing = outer == null ? -1 : (int) outer[0];
        toEntity = outer == null ? new Matrix4f() : (Matrix4f) outer[1];
    }

    /** How far ahead of the shoulder the third-person streak starts. */
    public static final double REACH = 2.5;

    /** Where the streak starts. First person it is the grip of the weapon as
     *  the hand render drew it, if that is at most two ticks old. Third person
     *  it starts REACH out ahead of the main-hand shoulder. */
    private static Vec3 root(LivingEntity owner, float pt, boolean firstPerson, Camera camera) {
        if (!firstPerson) {
            double yaw = Math.toRadians(Mth.lerp(pt, owner.yBodyRotO, owner.yBodyRot));
            // The sideways vector is built from the body yaw; at yaw 0 it is (-1, 0, 0).
            Vec3 right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
            if (owner.getMainArm() == HumanoidArm.LEFT) right = right.scale(-1);
            // The shoulder sits at 0.6875 of the bounding-box height (1.2375 for a height of 1.8)
            // and 5/16 of a block to the side.
            Vec3 shoulder = owner.getPosition(pt).add(0, owner.getBbHeight() * 0.6875, 0)
                    .add(right.scale(5f / 16f));
            return shoulder.add(owner.getViewVector(pt).scale(REACH));
        }
        Anchor a = ANCHORS.get(owner.getId());
        if (a != null && a.firstPerson && owner.level().getGameTime() - a.time <= 2) {
            Vector3f v = new Vector3f(a.at);
            // Grips come in camera space at a 70 degree fov; rescale by the
            // tangent ratio so other fov settings keep the spear in the hand.
            double fov = Minecraft.getInstance().options.fov().get();
            // For example, a fov of 90 gives tan 45 / tan 35, about 1.43, which spreads x and y
            // out 43 percent while z stays as it is.
            float lens = (float) (Math.tan(Math.toRadians(fov) / 2)
                    / Math.tan(Math.toRadians(70) / 2));
            v.mul(lens, lens, 1f);
            // The point is rotated from camera axes into world axes and then offset from the
            // camera's world position.
            camera.rotation().transform(v);
            return camera.getPosition().add(v.x, v.y, v.z);
        }
        Vec3 look = owner.getViewVector(pt);
        // No fresh grip: start ahead of the eye, a little below the line of sight.
        return owner.getEyePosition(pt).add(look.scale(2.4)).subtract(0, 0.3, 0);
    }

    private static Vec3 bezier(Vec3 a, Vec3 b, Vec3 c, Vec3 d, double t) {
        // Bernstein form of the curve: t=0 gives a and t=1 gives d, while b and c pull on the
        // curve without lying on it.
        double u = 1 - t;
        return a.scale(u * u * u).add(b.scale(3 * u * u * t)).add(c.scale(3 * u * t * t)).add(d.scale(t * t * t));
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Streaks are drawn once per frame at this one stage, and the whole pass is skipped when
        // no flights exist.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS || FLIGHTS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        long now = mc.level.getGameTime();
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        PoseStack pose = new PoseStack();
        pose.mulPose(event.getModelViewMatrix());
        // The model-view matrix plus a shift by the negative camera position lets world
        // coordinates be passed straight to the vertex calls.
        pose.translate(-cam.x, -cam.y, -cam.z);
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer c = buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE));

        // An entry is pruned after its flight plus THORNS ticks; with start 100 and ticks 10, it
        // goes once now passes 132.
        FLIGHTS.entrySet().removeIf(e -> now > e.getValue().start + e.getValue().ticks + THORNS);
        for (Map.Entry<Integer, Flight> e : FLIGHTS.entrySet()) {
            Flight f = e.getValue();
            // Flights whose owner or target is not loaded as a living entity are skipped for this
            // frame but kept.
            if (!(mc.level.getEntity(e.getKey()) instanceof LivingEntity owner)
                    || !(mc.level.getEntity(f.target) instanceof LivingEntity target)) continue;
            // This is negative during flight and counts ticks since impact afterward, with the
            // partial tick added for smooth motion.
            double since = (now - f.start) + pt - f.ticks;
            if (since >= 0) {
                thorns(pose, c, target, pt, since, f);
                continue;
            }
            boolean first = owner == mc.player && mc.options.getCameraType().isFirstPerson();
            Vec3 from = root(owner, pt, first, camera);
            Vec3 heart = target.getPosition(pt).add(0, target.getBbHeight() * 0.6, 0);
            Vec3 d = heart.subtract(from);
            // The horizontal perpendicular to the chord falls back to the x axis when the chord is
            // nearly vertical and the cross product vanishes.
            Vec3 side = d.cross(new Vec3(0, 1, 0));
            if (side.lengthSqr() < 1e-4) side = new Vec3(1, 0, 0);
            side = side.normalize().scale(d.length() * 0.35 * (f.left ? 1 : -1));
            // bendA leaves along the look direction, pushed sideways and up, and bendB pulls back
            // the other way at 70 percent of the chord, so the curve bows out and then back in.
            Vec3 bendA = from.add(owner.getViewVector(pt).scale(d.length() * 0.3)).add(side).add(0, d.length() * 0.15, 0);
            Vec3 bendB = from.add(d.scale(0.7)).subtract(side.scale(0.6));
            // The head reaches the target two ticks before the flight ends; with ticks 10 the
            // divisor is 8, so after 4 ticks the head is at 0.5. The max keeps short flights from
            // dividing by zero or a negative number.
            double head = Math.min(1.0, (now - f.start + pt) / Math.max(1.0, f.ticks - 2.0));
            int[] shaft = f.carnage ? new int[]{110, 12, 26} : new int[]{176, 18, 34};
            int[] blade = f.carnage ? new int[]{150, 16, 30} : new int[]{214, 34, 30};
            float width = f.carnage ? 0.11f : 0.085f;
            // The blade leads by its own length or it reads as grown out of the
            // hand instead of flung. Carnage grows a longer, heavier head.
            float bladeLength = f.carnage ? 1.15f : 0.95f;
            // The shaft uses at least 12 segments, or about four per block of the chord that has
            // been covered.
            int steps = Math.max(12, (int) (from.distanceTo(heart) * 4.0 * head));
            Vec3 prev = from;
            // The shaft stops short of the head by bladeLength turned into a curve fraction, using
            // 1.2 times the chord as a rough arc length; with a chord of 10 and blade 0.95, that
            // gap is about 0.079, so a head at 0.5 ends the shaft near 0.42.
            double end = Math.max(0, head - bladeLength / Math.max(1.0, from.distanceTo(heart) * 1.2));
            for (int i = 1; i <= steps; i++) {
                Vec3 p = bezier(from, bendA, bendB, heart, end * i / steps);
                tube(pose, c, prev, p, width, shaft);
                prev = p;
            }
            // The head follows the curve instead of the chord to the target, so
            // it points where it is actually going and banks into the bends.
            Vec3 tip = bezier(from, bendA, bendB, heart, head);
            Vec3 dir = tip.subtract(prev);
            // When the tip and the shaft end coincide, the blade points along the chord.
            if (dir.lengthSqr() < 1e-6) dir = d;
            dir = dir.normalize();
            // The blade spans the real gap to the tip when that gap is more than 0.2 blocks, and
            // otherwise takes its fixed length.
            bladeAt(pose, c, prev, dir, tip.distanceTo(prev) > 0.2 ? (float) tip.distanceTo(prev) : bladeLength,
                    f.carnage ? 0.24f : 0.12f, width, blade);
        }
        // Flushing here makes the streak geometry draw during this stage.
        buffers.endBatch(RenderType.entityCutoutNoCull(WHITE));
    }

    /**
     * The length in ticks of the thorn phase after impact, which is also the prune cutoff.
     */
    private static final int THORNS = 22;

    /** The spear bursts into thorns inside the target: cones fanned out from
     *  the body that grow in, hold, then shrink away. Seeded from the flight so
     *  every viewer sees the same spikes. */
    private static void thorns(PoseStack pose, VertexConsumer c, LivingEntity target, float pt, double since, Flight f) {
        Vec3 heart = target.getPosition(pt).add(0, target.getBbHeight() * 0.55, 0);
        // The thorns grow from 0 to 1 over the first 4 ticks, hold until tick 16, then shrink as
        // (22 - since) / 6; at since 19, for example, this gives 0.5.
        double grow = since < 4 ? since / 4 : since > 16 ? Math.max(0, (THORNS - since) / 6) : 1;
        if (grow <= 0) return;
        // The fixed seed of start tick and target id yields the same spikes on every frame of one
        // flight.
        RandomSource random = RandomSource.create(f.start * 31L + f.target);
        int[] rgb = f.carnage ? new int[]{120, 14, 30} : new int[]{200, 26, 36};
        double size = Math.max(0.6, target.getBbWidth());
        for (int i = 0; i < 16; i++) {
            double yaw = random.nextDouble() * Math.PI * 2;
            // Directions lean upward, since the vertical part ranges from -0.64 to 0.96 before
            // normalizing.
            double up = (random.nextDouble() - 0.4) * 1.6;
            Vec3 dir = new Vec3(Math.cos(yaw), up, Math.sin(yaw)).normalize();
            // Each spike is 0.7 to 1.4 times the body size, scaled by the growth factor.
            double length = size * (0.7 + random.nextDouble() * 0.7) * grow;
            Vec3 base = heart.add(dir.scale(size * 0.15));
            cone(pose, c, base, dir, length, 0.05f + 0.04f * (float) size, rgb);
        }
    }

    /**
     * Builds a four-sided pyramid; each side is a quad whose last two vertices are both the tip,
     * so it draws as a triangle.
     */
    private static void cone(PoseStack pose, VertexConsumer c, Vec3 base, Vec3 dir, double length, float radius, int[] rgb) {
        Vec3[] uv = frame(dir);
        Vec3 tip = base.add(dir.scale(length));
        Vec3[] corners = {uv[0].scale(radius), uv[1].scale(radius), uv[0].scale(-radius), uv[1].scale(-radius)};
        for (int k = 0; k < 4; k++) {
            Vec3 p = base.add(corners[k]);
            Vec3 q = base.add(corners[(k + 1) % 4]);
            // The normal is the outward bisector of the side's two base corners.
            Vec3 n = p.subtract(base).add(q.subtract(base)).normalize();
            // Each side is a step darker than the last (1.0, 0.85, 0.7, 0.55), which gives a
            // faceted look.
            quad(pose, c, p, q, tip, tip, n, rgb, 1.0f - 0.15f * k);
        }
    }

    private static Vec3[] frame(Vec3 dir) {
        // The reference axis is switched away from one nearly parallel to dir, whose cross product
        // would collapse toward zero.
        Vec3 ref = Math.abs(dir.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = dir.cross(ref).normalize();
        return new Vec3[]{u, dir.cross(u).normalize()};
    }

    private static void quad(PoseStack pose, VertexConsumer c, Vec3 p1, Vec3 p2, Vec3 p3, Vec3 p4, Vec3 n, int[] rgb, float shade) {
        PoseStack.Pose last = pose.last();
        int r = (int) (rgb[0] * shade);
        int g = (int) (rgb[1] * shade);
        int b = (int) (rgb[2] * shade);
        for (Vec3 p : new Vec3[]{p1, p2, p3, p4}) {
            c.addVertex(last, (float) p.x, (float) p.y, (float) p.z)
                    .setColor(r, g, b, 255).setUv(0.5f, 0.5f).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(0xF000F0).setNormal(last, (float) n.x, (float) n.y, (float) n.z);
        }
    }

    private static void tube(PoseStack pose, VertexConsumer c, Vec3 a, Vec3 b, float width, int[] rgb) {
        Vec3 along = b.subtract(a);
        // Near-zero segments are skipped, since frame would otherwise normalize a zero vector.
        if (along.lengthSqr() < 1e-8) return;
        Vec3[] uv = frame(along.normalize());
        Vec3 u = uv[0].scale(width / 2);
        Vec3 v = uv[1].scale(width / 2);
        // The corners of the square cross-section go around in order, so each consecutive pair
        // spans one side.
        Vec3[] corners = {u.add(v), u.subtract(v), u.scale(-1).subtract(v), v.subtract(u)};
        for (int k = 0; k < 4; k++) {
            Vec3 p = corners[k];
            Vec3 q = corners[(k + 1) % 4];
            Vec3 n = p.add(q).normalize();
            // Each side runs from a to b and is shaded 1.0, 0.88, 0.76 and 0.64 in turn.
            quad(pose, c, a.add(p), b.add(p), b.add(q), a.add(q), n, rgb, 1.0f - 0.12f * k);
        }
    }

    // Butt at base, point out along dir, widest at 40% of the length with a
    // thinner ridge across the flat.
    private static void bladeAt(PoseStack pose, VertexConsumer c, Vec3 base, Vec3 dir, float length, float half, float ridge, int[] rgb) {
        Vec3[] uv = frame(dir);
        Vec3 u = uv[0];
        Vec3 v = uv[1];
        Vec3 tip = base.add(dir.scale(length));
        Vec3 mid = base.add(dir.scale(length * 0.4));
        Vec3 l = mid.add(u.scale(half));
        Vec3 r = mid.subtract(u.scale(half));
        Vec3 up = mid.add(v.scale(ridge * 0.6));
        Vec3 down = mid.subtract(v.scale(ridge * 0.6));
        Vec3[][] faces = {
                {base, l, up}, {base, up, r}, {base, r, down}, {base, down, l},
                {l, tip, up}, {up, tip, r}, {r, tip, down}, {down, tip, l}
        };
        for (int k = 0; k < faces.length; k++) {
            Vec3[] f = faces[k];
            // The normal comes from the cross product of two edges in the listed winding.
            Vec3 n = f[1].subtract(f[0]).cross(f[2].subtract(f[0])).normalize();
            // Triangles are sent as quads with the last vertex repeated, and every second face is
            // dimmed to 0.8.
            quad(pose, c, f[0], f[1], f[2], f[2], n, rgb, k % 2 == 0 ? 1.0f : 0.8f);
        }
    }

    /**
     * The texture bound by the render type that every streak and thorn vertex samples at its
     * centre.
     */
    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/misc/white.png");
}
