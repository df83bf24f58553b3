/*
 * Keeps a client-side table of recent spell casts keyed by entity id and draws two spinning sigils
 * for each one during the level render. accept stamps a cast with the current game time.
 * onRenderLevel prunes expired entries each frame and turns elapsed time into fade and growth.
 * circle builds each sigil through ring and line, which all end in quad writing raw coloured
 * vertices into one glow buffer. The table is shared static state: accept writes it, logout clears
 * it, and it is read only on the AFTER_TRANSLUCENT_BLOCKS stage.
 */
package org.cyvitix.fate_tensura_addon.client.rogue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.cyvitix.fate_tensura_addon.client.FateRenderTypes;
import org.cyvitix.fate_tensura_addon.network.AozakiPayloads;

/**
 * Spell-circle burst around each rogue that casts, drawn on the additive glow pass
 * ({@link FateRenderTypes#glow}). {@link AozakiPayloads.RogueCast} packets fill
 * {@link #CASTS}; each fx fades over {@link #LIFE} ticks.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class RogueFxClient {

    private RogueFxClient() {
    }

    /** 18 game ticks of fade in/out. */
    private static final int LIFE = 18;

    /** Per-kind outer/inner ring colours. */
    private static final int[][] OUTER = {{255, 200, 90}, {150, 90, 220}, {130, 225, 255}};
    /**
     * INNER is indexed by the same kind, which accept wraps only against OUTER.length, so both
     * tables need the same number of rows.
     */
    private static final int[][] INNER = {{255, 90, 80}, {130, 210, 90}, {235, 245, 255}};

    /** Active cast fx by rogue entity id: kind + start game-time. */
    private record Cast(int kind, long start) { }

    /**
     * One entry per entity id, so a second cast from the same rogue replaces the first and
     * restarts its fade.
     */
    private static final Map<Integer, Cast> CASTS = new HashMap<>();

    public static void accept(AozakiPayloads.RogueCast payload) {
        ClientLevel level = Minecraft.getInstance().level;
        // A cast that arrives while no level is loaded is dropped, because there is no game time
        // to stamp it with.
        if (level != null) {
            // floorMod keeps any kind in range, including negative ones: with three rows, kind 4
            // becomes 1 and kind -1 becomes 2.
            CASTS.put(payload.entity(),
                    new Cast(Math.floorMod(payload.kind(), OUTER.length), level.getGameTime()));
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Ids from the previous world could otherwise match unrelated entities in the next one.
        CASTS.clear();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per stage each frame, so the sigils are drawn once per frame, after
        // translucent blocks; an empty table skips all setup.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || CASTS.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        long now = mc.level.getGameTime();
        // An entry started at game time 100 survives through now = 118 and is removed at 119.
        // Entries stamped later than the current time are also dropped, so t below never starts
        // negative.
        CASTS.values().removeIf(c -> now - c.start() > LIFE || now < c.start());
        if (CASTS.isEmpty()) {
            return;
        }

        // Fraction of the way to the next tick, so spin, fade and the entity positions move
        // smoothly between ticks.
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Vertices are emitted in world coordinates, so the pose is shifted by the camera position
        // to make them camera-relative.
        pose.translate(-cam.x, -cam.y, -cam.z);
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer c = buffers.getBuffer(FateRenderTypes.glow());

        float time = now + pt;
        for (Map.Entry<Integer, Cast> e : CASTS.entrySet()) {
            // A rogue that is unloaded or not living is skipped for this frame, but its entry
            // stays until it expires.
            if (!(mc.level.getEntity(e.getKey()) instanceof LivingEntity rogue)) {
                continue;
            }
            // Example: 9 ticks in with pt = 0 gives t = 0.5, so a = 1 - 0.35 / 0.85 ≈ 0.59 and the
            // face circle gets alpha (int) (230 * 0.59) = 135. Near the end t can pass 1, which
            // makes a slightly negative and lets circle skip the draw.
            float t = (now - e.getValue().start() + pt) / LIFE;
            float a = t < 0.15f ? t / 0.15f : 1f - (t - 0.15f) / 0.85f;   // fade in then out
            // Scale rises from 0.6 to 1.0 over the first 15% of the life, for example 0.8 at t =
            // 0.075, then holds.
            float grow = 0.6f + 0.4f * Math.min(1f, t / 0.15f);           // quick expand
            int[] o = OUTER[e.getValue().kind()];
            int[] in = INNER[e.getValue().kind()];

            // Circle just in front of the chest/face, facing along the look direction.
            Vec3 look = rogue.getViewVector(pt);
            // Eye height lowered by 0.35 and pushed one block along the view, so the sigil hangs
            // in front of the chest.
            Vec3 hand = rogue.getEyePosition(pt).add(0, -0.35, 0).add(look.scale(1.0));
            circle(pose, c, hand, look, 0.8 * grow, time * 9f, o, in, (int) (230 * a));
            // Ground circle at the rogue's feet.
            circle(pose, c, rogue.getPosition(pt).add(0, 0.05, 0), new Vec3(0, 1, 0),
                    1.5 * grow, -time * 4f, o, in, (int) (200 * a));
        }
        // The glow batch is flushed here, while the camera-shifted pose is still pushed, so this
        // pass's vertices are drawn this frame.
        buffers.endBatch(FateRenderTypes.glow());
        pose.popPose();
    }

    // ===================================================================
    //                           GEOMETRY
    // ===================================================================

    /** Cast sigil on a plane through {@code centre} with normal {@code axis}. */
    private static void circle(PoseStack pose, VertexConsumer c, Vec3 centre, Vec3 axis,
                               double r, float spin, int[] outer, int[] inner, int alpha) {
        if (alpha <= 0) {
            return;
        }
        // u and v form an orthonormal pair spanning the circle's plane, and every vertex below is
        // placed with them.
        Vec3 n = axis.normalize();
        // The cross product degenerates when the reference is near parallel to the normal, so a
        // mostly vertical normal, such as the ground circle's, takes the x axis instead.
        Vec3 ref = Math.abs(n.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = n.cross(ref).normalize();
        Vec3 v = n.cross(u).normalize();
        // spin is in degrees: the face sigil turns 9° per tick and the ground sigil -4° per tick.
        double s0 = Math.toRadians(spin);

        // w is a half-width, so the outer rim covers 0.94r to 1.06r and the inner rim covers
        // 0.685r to 0.755r.
        ring(pose, c, centre, u, v, r, r * 0.06, outer, alpha);                 // outer rim
        ring(pose, c, centre, u, v, r * 0.72, r * 0.035, inner, alpha);         // inner rim
        // Five-point star rotating counter to the rim.
        for (int k = 0; k < 5; k++) {
            // Star points step 144° apart, and each line joins one point to the next in that
            // sequence, skipping one corner each time, which draws a pentagram; -1.4 makes it turn
            // backwards and faster than the rim.
            double a0 = -s0 * 1.4 + k * 4 * Math.PI / 5;
            double a1 = a0 + 2 * Math.PI * 2 / 5;
            line(pose, c, point(centre, u, v, r * 0.7, a0), point(centre, u, v, r * 0.7, a1),
                    n, r * 0.035, inner, (int) (alpha * 0.85));
        }
        // Tick marks in the band between the rims.
        for (int k = 0; k < 10; k++) {
            // Ten marks 36° apart, turning with the rim at spin s0.
            double a = s0 + k * Math.PI / 5;
            line(pose, c, point(centre, u, v, r * 0.8, a), point(centre, u, v, r * 0.95, a),
                    n, r * 0.05, outer, alpha);
        }
    }

    private static Vec3 point(Vec3 centre, Vec3 u, Vec3 v, double r, double a) {
        // Polar coordinates in the u-v plane: radius r at angle a from u toward v.
        return centre.add(u.scale(Math.cos(a) * r)).add(v.scale(Math.sin(a) * r));
    }

    private static void ring(PoseStack pose, VertexConsumer c, Vec3 centre, Vec3 u, Vec3 v,
                             double r, double w, int[] rgb, int alpha) {
        // Each of the 28 segments is one quad spanning about 12.9° of the annulus between r - w
        // and r + w.
        int seg = 28;
        for (int k = 0; k < seg; k++) {
            double a0 = 2 * Math.PI * k / seg;
            double a1 = 2 * Math.PI * (k + 1) / seg;
            quad(pose, c, point(centre, u, v, r - w, a0), point(centre, u, v, r + w, a0),
                    point(centre, u, v, r + w, a1), point(centre, u, v, r - w, a1), rgb, alpha);
        }
    }

    private static void line(PoseStack pose, VertexConsumer c, Vec3 a, Vec3 b, Vec3 n,
                             double w, int[] rgb, int alpha) {
        // The cross product with the plane normal gives the in-plane perpendicular; a zero-length
        // segment, or one along the normal, has none and is skipped.
        Vec3 side = b.subtract(a).cross(n);
        if (side.lengthSqr() < 1.0e-10) {
            return;
        }
        // Half the width goes each way, so the strip is w wide in total.
        side = side.normalize().scale(w / 2);
        quad(pose, c, a.add(side), a.subtract(side), b.subtract(side), b.add(side), rgb, alpha);
    }

    /** One quad emitted in both windings so culling can't hide it. */
    private static void quad(PoseStack pose, VertexConsumer c, Vec3 first, Vec3 second, Vec3 third,
                             Vec3 fourth, int[] rgb, int alpha) {
        PoseStack.Pose last = pose.last();
        // Clamping covers alphas pushed out of range upstream, for example by the 0.85 star factor
        // or a negative fade.
        int al = Mth.clamp(alpha, 0, 255);
        Vec3[] corners = {first, second, third, fourth};
        for (Vec3 p : corners) {
            c.addVertex(last, (float) p.x(), (float) p.y(), (float) p.z())
                    .setColor(rgb[0], rgb[1], rgb[2], al);
        }
        // Same four corners in reverse order, with the same colour.
        for (int i = 3; i >= 0; i--) {
            c.addVertex(last, (float) corners[i].x(), (float) corners[i].y(), (float) corners[i].z())
                    .setColor(rgb[0], rgb[1], rgb[2], al);
        }
    }
}
