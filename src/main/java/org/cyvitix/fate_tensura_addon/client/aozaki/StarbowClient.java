package org.cyvitix.fate_tensura_addon.client.aozaki;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.cyvitix.fate_tensura_addon.client.FateRenderTypes;
import org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiArm;
import org.cyvitix.fate_tensura_addon.network.AozakiPayloads;
import org.jetbrains.annotations.Nullable;

/** Client presentation for the Starbow. */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class StarbowClient {

    private StarbowClient() {}

    /* ---- per-shooter state ---------------------------------------------- */

    private static long now() {
        ClientLevel level = Minecraft.getInstance().level;
        // With no level this returns 0, so the elapsed time comes out negative and kneeling is
        // false.
        return level == null ? 0 : level.getGameTime();
    }

    private static final class Shot {
        final Vec3 origin;          // server circle position
        final long start;           // gameTime draw begin; circles spawn here
        @Nullable Vec3 from, to;    // known only once the beam is loosed
        long fired = -1;            // gameTime of the loose; -1 before it

        Shot(Vec3 origin, long start) {
            this.origin = origin;
            this.start = start;
        }
    }

    /**
     * Keyed by entity id, so each shooter has at most one shot.
     */
    private static final Map<Integer, Shot> SHOTS = new HashMap<>();

    public static void accept(AozakiPayloads.Starbow data) {
        long now = now();
        if (data.stage() == 0) {
            // A new draw from the same entity replaces its previous shot and restarts every timer.
            SHOTS.put(data.entity(), new Shot(new Vec3(data.from()), now));
        } else {
            // a loose from a shooter whose draw was never seen (e.g. a client
            // that joined late) gets a backdated start so the beam still shows
            var shot = SHOTS.computeIfAbsent(data.entity(),
                id -> new Shot(new Vec3(data.from()), now - 263));
            shot.from = new Vec3(data.from());
            shot.to = new Vec3(data.to());
            shot.fired = now;
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        SHOTS.clear();
        LOWERED.clear();
    }

    /* ---- kneeling -------------------------------------------------------- */

    public static final float KNEEL_DROP = 0.35F;

    /** The charge crouch, held from tick 33 to tick 298 of the draw. */
    public static boolean kneeling(Entity entity) {
        Shot shot = SHOTS.get(entity.getId());
        if (shot == null) return false;
        long t = now() - shot.start;
        // The window is half-open, [33, 298).
        return t >= 33 && t < 298;
    }

    private static final Set<Integer> LOWERED = new HashSet<>();

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        if (!kneeling(event.getEntity())) return;
        event.getPoseStack().pushPose();
        // sink to one knee: push the whole body down by the leg bend,
        // so the kneeled pose sits ON the terrain instead of floating
        event.getPoseStack().translate(0.0F, -KNEEL_DROP, 0.0F);
        // Records the push so that Post pops exactly the poses Pre pushed, even for several
        // players in one frame.
        LOWERED.add(event.getEntity().getId());
    }

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        // Post does not re-check kneeling, because the tick can cross 298 between Pre and Post. It
        // pops only when Pre pushed, which keeps the pose stack balanced.
        if (LOWERED.remove(event.getEntity().getId())) {
            event.getPoseStack().popPose();
        }
    }

    /* ---- clocks ---------------------------------------------------------- */

    private static float ramp(float t, float from, float to) {
        // Linear 0..1 from `from` to `to`, clamped; for example ramp(20, 10, 30) = 0.5.
        return Mth.clamp((t - from) / (to - from), 0.0F, 1.0F);
    }

    /* ---- the sky dome ---------------------------------------------------- */

    private static final ResourceLocation SKY = ResourceLocation.fromNamespaceAndPath(
        "fate_tensura_addon", "textures/entity/aozaki/starbow_sky.png");

    // observers farther than SKY_RANGE from the draw see no dome;
    // DOME is the dome's radius around the camera
    private static final double SKY_RANGE = 220.0;
    private static final double DOME = 60.0;

    /** 0..1: how much of the sky dome shows. Fades in over ticks 28-43,
        out over 310-340, and with distance past 180 blocks. */
    private static float skyShown(Shot shot, float t, Vec3 cam) {
        double d = cam.distanceTo(shot.origin);
        if (d > SKY_RANGE) return 0.0F;
        // The near factor is 1 up to 180 blocks and falls linearly to 0 at 220; at 200 blocks it
        // is 0.5.
        float near = (float) Mth.clamp((SKY_RANGE - d) / 40.0, 0.0, 1.0);
        return near * ramp(t, 28, 43) * (1.0F - ramp(t, 310, 340));
    }

    /** The textured dome around the camera, slowly turning; strongest shot wins. */
    private static void sky(RenderLevelStageEvent event, Minecraft mc,
                            long now, float pt, Vec3 cam) {
        float shown = 0.0F;
        for (Shot s : SHOTS.values()) {
            shown = Math.max(shown, skyShown(s, (now - s.start) + pt, cam));
        }
        // A dome that is too faint is skipped entirely, and so is the depth clear, which leaves
        // the sky untouched.
        if (shown <= 0.01F) {
            return;
        }
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        MultiBufferSource.BufferSource buffers =
            mc.renderBuffers().bufferSource();
        VertexConsumer c = buffers.getBuffer(RenderType.entityTranslucent(SKY));
        int alpha = (int) (255 * shown);
        int lon = 32;
        int lat = 10;
        // 0.0005 rad per tick is one full turn in about 12566 ticks. It runs on absolute game
        // time, so every shot shares the same phase.
        float turn = (now + pt) * 0.0005F;
        for (int i = 0; i < lat; i++) {
            // latitude bands from 25 degrees below the horizon up to the zenith
            float a0 = Mth.lerp((float) i / lat, -25.0F, 90.0F) * 0.017453292F;
            float a1 = Mth.lerp((float) (i + 1) / lat, -25.0F, 90.0F) * 0.017453292F;
            // v is 1 at the lowest band and 0 at the zenith.
            float v0 = 1.0F - (float) i / lat;
            float v1 = 1.0F - (float) (i + 1) / lat;
            for (int j = 0; j < lon; j++) {
                float b0 = (float) j / lon * 6.2831855F + turn;
                float b1 = (float) (j + 1) / lon * 6.2831855F + turn;
                // u spans 0..2 around the circle, so the texture appears twice around the dome.
                float u0 = (float) j / lon * 2.0F;
                float u1 = (float) (j + 1) / lon * 2.0F;
                dome(c, pose, a0, b0, u0, v0, alpha);
                dome(c, pose, a0, b1, u1, v0, alpha);
                dome(c, pose, a1, b1, u1, v1, alpha);
                dome(c, pose, a1, b0, u0, v1, alpha);
            }
        }
        // The dome must be flushed before the depth clear below. Otherwise it would be drawn after
        // the clear and be hidden by the world.
        buffers.endBatch(RenderType.entityTranslucent(SKY));
        pose.popPose();
        // clear depth so the world draws over the dome
        RenderSystem.clear(256, Minecraft.ON_OSX);
    }

    private static void dome(VertexConsumer c, PoseStack pose, float lat,
                             float lon, float u, float v, int alpha) {
        // The pose has no camera translation at AFTER_SKY, so the dome is centred on the camera
        // and moves with it.
        float x = (float) (Mth.cos(lat) * Mth.cos(lon) * DOME);
        float y = (float) (Mth.sin(lat) * DOME);
        float z = (float) (Mth.cos(lat) * Mth.sin(lon) * DOME);
        // 15728880 is full block and sky light, so the dome ignores world lighting.
        c.addVertex(pose.last(), x, y, z).setColor(255, 255, 255, alpha)
            .setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(15728880).setNormal(pose.last(), 0.0F, 1.0F, 0.0F);
    }

    private static final double HALO_HEIGHT = 45.0;

    /* ---- the render -------------------------------------------------------- */

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || SHOTS.isEmpty()) {
            return;
        }
        long now = mc.level.getGameTime();
        // Shots are pruned only here. The 350-tick limit outlasts every effect: the fade ends at
        // 340, and a loose at tick 263 plus the 87-tick white-out also ends at 350. A start in the
        // future means the game clock went backwards, so the shot is dropped.
        SHOTS.values().removeIf(s -> now - s.start > 350 || now < s.start);
        if (SHOTS.isEmpty()) {
            return;
        }
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = event.getCamera().getPosition();
        // This event fires once per stage. The dome is drawn only after the sky, and everything
        // else after translucent blocks.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            sky(event, mc, now, pt, cam);
            return;
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // From here on, positions are given in world coordinates.
        pose.translate(-cam.x, -cam.y, -cam.z);
        MultiBufferSource.BufferSource buffers =
            mc.renderBuffers().bufferSource();
        VertexConsumer glow = buffers.getBuffer(FateRenderTypes.glow());

        float time = now + pt;

        for (Map.Entry<Integer, Shot> e : SHOTS.entrySet()) {
            Shot s = e.getValue();
            float t = (now - s.start) + pt;

            float fade = 1.0F - ramp(t, 310, 340);

            /* ---- the ground seal and body rings: fade in over the first
                12 ticks, fade out 10-30 ticks after the loose ----------- */

            float round = ramp(t, 0, 12) * (s.fired < 0
                ? 1.0F : 1.0F - ramp((now - s.fired) + pt, 10, 30)) * fade;
            if (round > 0) {
                int a = (int) (230 * round);
                // The feet follow the living caster and fall back to the draw origin when the
                // entity is not known on this client.
                Vec3 feet = mc.level.getEntity(e.getKey())
                    instanceof LivingEntity l
                        ? l.getPosition(pt) : s.origin;
                Vec3 up0 = new Vec3(0, 1, 0);
                // a seal on the ground
                MagicBulletClient.circle(pose, glow, feet.add(0, 0.05, 0), up0,
                    3.2 * (0.6 + 0.4 * round), time * 1.5F, a);
                MagicBulletClient.circle(pose, glow, feet.add(0, 0.08, 0), up0,
                    1.9, -time * 2.5F, a);
                // tilted rings turning around the body
                for (int k = 0; k < 2; k++) {
                    // Each ring axis leans 25 degrees off vertical and precesses at the spin rate.
                    double tilt = Math.toRadians(k == 0 ? 25 : -25);
                    double spin = time * (k == 0 ? 0.05 : -0.04);
                    Vec3 axis = new Vec3(
                        Math.sin(tilt) * Math.cos(spin), Math.cos(tilt),
                        Math.sin(tilt) * Math.sin(spin));
                    MagicBulletClient.circle(pose, glow, feet.add(0, 0.9 + 0.35 * k, 0),
                        axis, 1.5 + 0.3 * k,
                        time * (k == 0 ? 4 : -5), (int) (a * 0.85F));
                }
            }

            /* ---- the SKY halo -----------------------------------------

                high above the draw point: three rings, eight small ones
                around the rim, and twelve wires falling from it.           */

            float halo = ramp(t, 80, 110) * fade;
            Vec3 top = s.origin.add(0, HALO_HEIGHT, 0);
            Vec3 up = new Vec3(0, 1, 0);
            if (halo > 0) {
                int a = (int) (230 * halo);
                // the halo: three rings turning in alternating directions
                MagicBulletClient.circle(pose, glow, top, up, 30 * (0.7 + 0.3 * halo),
                    time * 0.6F, a);
                MagicBulletClient.circle(pose, glow, top.add(0, -0.5, 0), up, 18.6,
                    -time * 1.1F, a);
                MagicBulletClient.circle(pose, glow, top.add(0, -1.0, 0), up, 9.0,
                    time * 2.0F, a);
                for (int k = 0; k < 8; k++) {
                    // Eight rings 45 degrees apart sit at 25.5 blocks, 85% of the rim, and slowly
                    // orbit.
                    double ang = k * Math.PI / 4 + time * 0.01;
                    MagicBulletClient.circle(pose, glow,
                        top.add(Math.cos(ang) * 30 * 0.85, -0.3,
                                Math.sin(ang) * 30 * 0.85),
                        up, 3.0, -time * 3.0F, a);
                }
                // the wires falling from the rim toward the ground
                float fall = ramp(t, 90, 120);
                for (int k = 0; k < 12; k++) {
                    double ang = k * Math.PI / 6 + 0.26;
                    Vec3 p = top.add(Math.cos(ang) * 30 * 0.95, 0,
                        Math.sin(ang) * 30 * 0.95);
                    // At full fall the wires reach 49 blocks down from a height of 45, ending 4
                    // blocks below the origin.
                    Vec3 foot = p.add(0, -49.0 * fall, 0);
                    // The flicker multiplier runs 0.6..1.0. Offsetting the phase by k keeps the
                    // wires out of step.
                    float flick = 0.8F + 0.2F * Mth.sin(time * 0.3F + k);
                    MagicBulletClient.ribbon(pose, glow, p, foot, cam, 3.2F,
                        60, 120, 255, (int) (110 * halo * flick));
                    MagicBulletClient.ribbon(pose, glow, p, foot, cam, 1.1F,
                        200, 230, 255, (int) (170 * halo * flick));
                }
            }

            /* ---- the barrel: circles along the aim from the hand, then
                the beam once loosed ------------------------------------- */

            LivingEntity caster = mc.level.getEntity(e.getKey())
                instanceof LivingEntity l ? l : null;
            // the muzzle: the server's [from, to] once known, otherwise
            // the caster's hand and view while drawing
            Vec3 hand = s.from != null ? s.from
                : caster != null ? AozakiArm.hand(caster, pt)
                : s.origin.add(0, 1.2, 0);
            // to is only set together with from, so the subtraction never meets a null.
            Vec3 dir = s.to != null
                ? s.to.subtract(s.from).normalize()
                : caster != null ? caster.getViewVector(pt)
                : new Vec3(0, 0, 1);
            // in first person, push the circles forward so they show in
            // front of the camera
            if (caster != null && s.from == null
                && caster == mc.player
                && mc.options.getCameraType().isFirstPerson()) {
                // Only while drawing and only for the local player in first person; a server-given
                // muzzle is never moved.
                hand = hand.add(dir.scale(0.45));
            }
            float after = s.fired < 0 ? 0 : (now - s.fired) + pt;
            float barrelFade = s.fired < 0 ? 1.0F
                : 1.0F - ramp(after, 30, 55);
            // six barrel circles appear one by one from tick 128, each
            // flaring briefly at the loose
            for (int i = 0; i < BARREL_AT.length; i++) {
                // Circle i fades in over ticks 128+20i to 138+20i, so the last one is complete at
                // tick 238.
                float in = ramp(t, 128 + i * 20, 128 + i * 20 + 10);
                if (in <= 0 || barrelFade <= 0) continue;
                // The flare is 1.4 at the loose and decays to 1 over 8 ticks.
                float flare = s.fired < 0 ? 1.0F
                    : 1.0F + 0.4F * (1.0F - ramp(after, 0, 8));
                MagicBulletClient.circle(pose, glow, hand.add(dir.scale(BARREL_AT[i])),
                    dir, BARREL_R[i] * (0.5 + 0.5 * in) * flare,
                    time * (i % 2 == 0 ? 7 : -9) + i * 30,
                    (int) (235 * in * barrelFade));
            }

            if (s.fired < 0) {
                // before the loose: a small circle gathering at the muzzle
                float gather = ramp(t, 233, 263);
                if (gather > 0) {
                    MagicBulletClient.circle(pose, glow, hand.add(dir.scale(0.4)), dir,
                        0.3 + 0.9 * gather, time * 15.0F,
                        (int) (250 * gather));
                }
                // Before the loose there are no from/to points, so the beam, coils and chase rings
                // are skipped. A non-negative fired always comes with both points set.
                continue;
            }

            // Width rises to 5 over 3 ticks, holds, then shrinks to zero between 45 and 70 ticks
            // after the loose. The core pass below repeats this curve, so the two must stay in
            // sync.
            float w = 5.0F * ramp(after, 0, 3) * (1.0F - ramp(after, 45, 70));
            if (w > 0.01F) {
                // two translucent glow layers of the beam, blue edge to
                // lighter core
                tube(pose, glow, s.from, s.to, cam, w * 2.4F,
                    20, 60, 200, 30, 90, 255, 70);
                tube(pose, glow, s.from, s.to, cam, w * 1.5F,
                    40, 110, 255, 80, 170, 255, 110);

                // three coils spiralling around the beam
                double len = s.to.distanceTo(s.from);
                // This picks a reference axis that is not nearly parallel to dir, so the cross
                // products stay well defined.
                Vec3 ref0 = Math.abs(dir.y) > 0.9
                    ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
                Vec3 hu = dir.cross(ref0).normalize();
                Vec3 hv = dir.cross(hu).normalize();
                for (int h = 0; h < 3; h++) {
                    Vec3 prev = null;
                    // One segment every 1.5 blocks. A zero-length beam yields a single point and
                    // no ribbon.
                    for (double d = 0; d <= len; d += 1.5) {
                        // The three coils sit 120 degrees apart. The time term makes them appear
                        // to travel along the beam.
                        double a = d * 0.22 - time * 0.6 + h * Math.PI * 2 / 3;
                        double r = w * 1.05;
                        Vec3 p = s.from.add(dir.scale(d))
                            .add(hu.scale(Math.cos(a) * r))
                            .add(hv.scale(Math.sin(a) * r));
                        if (prev != null) {
                            MagicBulletClient.ribbon(pose, glow, prev, p, cam, 0.5F,
                                150, 210, 255, 200);
                        }
                        prev = p;
                    }
                }
            }

            // the chase rings: nine rings thrown down the beam three ticks
            // apart, widening and fading as they age
            Vec3 n = dir;
            Vec3 ref = Math.abs(n.y) > 0.9
                ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            Vec3 u = n.cross(ref).normalize();
            Vec3 v = n.cross(u).normalize();
            for (int k = 0; k < 9; k++) {
                // Ring k is thrown 3k ticks after the loose and lives 22 ticks, so the last ring
                // is gone at 46.
                float age = after - k * 3;
                if (age < 0 || age > 22) continue;
                float f = age / 22.0F;
                // Rings sit at fixed distances 4, 24, ... 164 blocks from the muzzle.
                double d = 4 + k * 20;
                // Radius grows from 5.5 to 17.5 over a ring's life.
                double r = 5.0 * (1.1 + 2.4 * f);
                MagicBulletClient.ring(pose, glow, s.from.add(dir.scale(d)), u, v, r,
                    0.35 + 0.5 * (1.0F - f), (int) (230 * (1.0F - f)));
            }
        }

        // The glow batch is flushed before the second buffer is opened, so the white core draws
        // over the finished glow.
        buffers.endBatch(FateRenderTypes.glow());

        // the core: a near-opaque white tube drawn in a second pass,
        // over the glow
        VertexConsumer solid = buffers.getBuffer(RenderType.debugQuads());
        for (Shot s : SHOTS.values()) {
            if (s.fired < 0 || s.from == null || s.to == null) continue;
            float after = (now - s.fired) + pt;
            // Same width curve as the glow layers, so the core vanishes together with them.
            float w = 5.0F * ramp(after, 0, 3) * (1.0F - ramp(after, 45, 70));
            if (w <= 0.01F) continue;
            tube(pose, solid, s.from, s.to, cam, w * 0.9F,
                40, 100, 240, 245, 250, 255, 255);
        }
        buffers.endBatch(RenderType.debugQuads());
        pose.popPose();
    }

    // distances along the aim and radii of the barrel circles
    private static final double[] BARREL_AT = {1.2, 2.6, 4.3, 6.4, 8.9, 11.8};
    /**
     * Index-aligned with BARREL_AT; the loop reads both by the same index.
     */
    private static final double[] BARREL_R = {0.9, 1.3, 1.8, 2.4, 3.1, 3.9};

    /** A 20-sided tube from a to b. Facets facing the camera take the core
        colour, facets turned away the edge colour, blended by the squared
        facing; alpha drops toward the edges. */
    private static void tube(PoseStack pose, VertexConsumer c,
                              Vec3 a, Vec3 b, Vec3 cam, float radius,
                              int er, int eg, int eb,
                              int cr, int cg, int cb, int alpha) {
        Vec3 n = b.subtract(a).normalize();
        Vec3 ref = Math.abs(n.y) > 0.9
            ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = n.cross(ref).normalize();
        Vec3 v = n.cross(u).normalize();
        Vec3 mid = a.add(b).scale(0.5);
        Vec3 view = cam.subtract(mid);
        // Removes the axis component, leaving the direction toward the camera across the tube. If
        // the camera lies on the axis this is near zero, and u is used instead.
        view = view.subtract(n.scale(view.dot(n)));
        view = view.lengthSqr() < 1.0e-6 ? u : view.normalize();
        int sides = 20;
        for (int k = 0; k < sides; k++) {
            double a0 = k * Math.PI * 2 / sides;
            double a1 = (k + 1) * Math.PI * 2 / sides;
            double am = (a0 + a1) / 2;
            Vec3 o0 = u.scale(Math.cos(a0) * radius)
                .add(v.scale(Math.sin(a0) * radius));
            Vec3 o1 = u.scale(Math.cos(a1) * radius)
                .add(v.scale(Math.sin(a1) * radius));
            Vec3 normal = u.scale(Math.cos(am)).add(v.scale(Math.sin(am)));
            // Facing runs 0..1 and is squared to narrow the core band; f = 0.5 blends only 25%
            // toward the core. Alpha runs from 35% at the edges to 100% facing the camera.
            float f = (float) Math.max(0.0, normal.dot(view));
            f = f * f;
            MagicBulletClient.quad(pose, c,
                a.add(o0), b.add(o0), b.add(o1), a.add(o1),
                (int) Mth.lerp(f, er, cr), (int) Mth.lerp(f, eg, cg),
                (int) Mth.lerp(f, eb, cb), (int) (alpha * (0.35F + 0.65F * f)));
        }
    }

    /* ---- the white-out: a screen flash from 42 ticks after the loose,
        weaker with distance from the draw point ------------------------- */

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.getCameraEntity() == null
            || SHOTS.isEmpty()) {
            return;
        }
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        long now = mc.level.getGameTime();
        Vec3 cam = mc.getCameraEntity().getEyePosition(pt);
        float whiteOut = 0.0F;
        for (Shot s : SHOTS.values()) {
            if (s.fired < 0) continue;
            float after = (now - s.fired) + pt;
            // The flash starts 42 ticks after the loose. It rises over 5 ticks, holds until 20,
            // and fades out by 45, so it ends 87 ticks after the loose.
            float white = after - 42;
            float w = white < 0 ? 0.0F
                : white < 5 ? white / 5.0F
                : white < 20 ? 1.0F
                : 1.0F - ramp(white, 20, 45);
            double d = cam.distanceTo(s.origin);
            // Full strength within 64 blocks of the draw point and none past 200; at 132 blocks it
            // is 0.5.
            w *= (float) Mth.clamp((200 - d) / 136.0, 0.0, 1.0);
            whiteOut = Math.max(whiteOut, w);
        }
        if (whiteOut <= 0.01F) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        int alpha = (int) (whiteOut * 255.0F);
        // Alpha goes in the top byte of the ARGB fill colour.
        g.fill(0, 0, g.guiWidth(), g.guiHeight(), (alpha << 24) | 0xF4F8FF);
    }
}
