/*
 * Receives mirror, strike and ritual payloads, stamps each with the client game time and keeps
 * them in two concurrent maps and a locked list, then draws them once per frame after entities.
 * The accept methods only record state; onRender prunes stale entries, works out each mirror's
 * position from its orbit, any strike lunge and any ritual charge, renders talismans as items,
 * flushes, and finally draws every torii as coloured quads in one batch. onLogout empties all
 * three stores.
 */
package org.cyvitix.fate_tensura_addon.client.tamamo;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.cyvitix.fate_tensura_addon.network.TamamoPayloads;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side rendering of Tamamo's Amaterasu mirrors, their strikes and the
 * ritual circle of talismans and torii.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class AmaterasuClient {

    private AmaterasuClient() {}

    /** entity → game time of the last mirror event; expires after 100 ticks. */
    private static final Map<Integer, Long> MIRRORS = new ConcurrentHashMap<>();

    /** entity → (target, start) while a shot is in flight. */
    private record Strike(int target, long start) {}

    /**
     * Keyed by the caster's entity id; onRender removes an entry once STRIKE_TICKS have passed or
     * the target is no longer loaded.
     */
    private static final Map<Integer, Strike> STRIKES = new ConcurrentHashMap<>();

    /**
     * start and until are client game ticks; until is start plus the payload's duration.
     */
    private record Ritual(int owner, Vec3 centre, float radius, long start,
                          long until) {}

    /**
     * A plain list, so every change and the per-frame copy happen inside synchronized (RITUALS).
     */
    private static final List<Ritual> RITUALS = new ArrayList<>();

    /**
     * All durations are in game ticks: a strike lasts 8, torii rise over 20, the ritual fades over
     * its last 40 and the mirror charge lasts the first 50.
     */
    private static final int STRIKE_TICKS = 8;
    private static final int TORII = 16;
    private static final int OFUDA = 16;
    private static final int RISE = 20;
    private static final int FADE = 40, CHARGE = 50;

    /**
     * With no level loaded this returns 0, so an entry stamped then looks old and falls to the
     * 100-tick expiry once game time passes 100.
     */
    private static long now() {
        ClientLevel level = Minecraft.getInstance().level;
        return level == null ? 0 : level.getGameTime();
    }

    public static void accept(TamamoPayloads.Mirror payload) {
        MIRRORS.put(payload.entityId(), now());
    }

    public static void accept(TamamoPayloads.MirrorStrike payload) {
        STRIKES.put(payload.entityId(),
                new Strike(payload.targetId(), now()));
        // A shot implies the mirror is out even without a summon event first.
        MIRRORS.put(payload.entityId(), now());
    }

    /**
     * Removing first keeps at most one ritual per owner, so a repeated cast restarts the circle.
     */
    public static void accept(TamamoPayloads.Ritual payload) {
        long now = now();
        synchronized (RITUALS) {
            RITUALS.removeIf(r -> r.owner == payload.entityId());
            RITUALS.add(new Ritual(payload.entityId(),
                    new Vec3(payload.x(), payload.y(), payload.z()),
                    payload.radius(), now, now + payload.ticks()));
        }
    }

    // --- rendering -------------------------------------------------------------

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // The event fires for several stages per frame; filtering to one keeps everything from
        // being drawn more than once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Strikes are skipped here because they are only ever drawn through their mirror.
        if (level == null || MIRRORS.isEmpty() && RITUALS.isEmpty()) {
            return;
        }
        long now = level.getGameTime();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Seconds with the partial tick added, so orbits and bobbing move smoothly between ticks.
        float time = (now + partial) / 20.0f;
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers =
                mc.renderBuffers().bufferSource();

        // Expiry: an entry older than 100 ticks or whose entity is not loaded is dropped; a strike
        // refreshes the timestamp.
        MIRRORS.entrySet().removeIf(e -> now - e.getValue() > 100
                || level.getEntity(e.getKey()) == null);
        List<Ritual> rituals;
        synchronized (RITUALS) {
            RITUALS.removeIf(r -> now >= r.until);
            // The copy lets the drawing below run without holding the lock.
            rituals = new ArrayList<>(RITUALS);
        }

        // --- Mirrors ---------------------------------------------------------
        for (int id : MIRRORS.keySet()) {
            Entity carrier = level.getEntity(id);
            if (carrier == null || carrier.isInvisible()) {
                continue;
            }
            Vec3 at = carrier.getPosition(partial);
            // Adding the id shifts each caster's phase, so mirrors of different casters sit at
            // different points of their orbits.
            float a = time * 1.5f + id;
            // Default: orbit the caster.
            Vec3 orbit = at.add(Mth.cos(a) * 1.1, 1.4 + Mth.sin(time * 2) * 0.1,
                    Mth.sin(a) * 1.1);
            // Turns the mirror tangent to its orbit.
            float yaw = (float) Math.toDegrees(-a) + 90;
            float scale = 0.9f;

            Strike s = STRIKES.get(id);
            if (s != null) {
                // Fraction of the shot. At 4 ticks with partial 0, t = 0.5 and sin(0.5π) = 1, so
                // the mirror sits on the target; at t = 0 and near 1 it is back on the orbit.
                float t = (now - s.start + partial) / STRIKE_TICKS;
                Entity target = level.getEntity(s.target);
                if (t >= 1 || target == null) {
                    STRIKES.remove(id);
                } else {
                    Vec3 hit = target.getPosition(partial)
                            .add(0, target.getBbHeight() * 0.6, 0);
                    // Out to the target and back again.
                    orbit = orbit.lerp(hit, Mth.sin(t * Mth.PI));
                    Vec3 d = hit.subtract(at);
                    // Faces the mirror from the caster towards the target in Minecraft's yaw
                    // convention.
                    yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
                }
            }

            // Ritual charge: rise above the owner, swell and spin, then
            // return to the orbit.
            Ritual own = rituals.stream().filter(r -> r.owner == id)
                    .findFirst().orElse(null);
            // Applied after the strike, so during the first 50 ticks of a ritual the charge
            // overrides any strike position and yaw.
            if (own != null && now - own.start < CHARGE) {
                float c = (now - own.start + partial) / CHARGE;
                // Peaks at c = 0.5 (25 ticks): the mirror sits 3.2 above the caster at scale 3.0,
                // then eases back to the orbit at 0.9.
                float ease = Mth.sin(Mth.clamp(c, 0, 1) * Mth.PI);
                orbit = orbit.lerp(at.add(0, 3.2, 0), ease);
                scale = 0.9f + 2.1f * ease;
                yaw = time * 90;
            }
            mirror(mc, pose, buffers, level, orbit, cam, yaw, scale, id);
        }

        // --- Ritual circles + coloured torii ----------------------------------
        for (Ritual r : rituals) {
            float fade = fade(r, now, partial);
            for (int i = 0; i < OFUDA; i++) {
                // Sixteen talismans evenly spaced on a fixed 2.4 radius that ignores r.radius, the
                // ring turning 0.6 radians per second, each bobbing with phase offset i.
                float a = (float) (i * Math.PI * 2 / OFUDA) + time * 0.6f;
                Vec3 p = r.centre.add(Mth.cos(a) * 2.4,
                        1.2 + Mth.sin(time * 2 + i) * 0.15,
                        Mth.sin(a) * 2.4);
                pose.pushPose();
                pose.translate(p.x - cam.x, p.y - cam.y, p.z - cam.z);
                // Facing the direction of travel — an orbiting talisman.
                pose.mulPose(Axis.YP.rotationDegrees(
                        (float) Math.toDegrees(-a) + 90));
                // Shrinks with the same fade as the torii, reaching zero at the ritual's end.
                pose.scale(0.5f * fade, 0.5f * fade, 0.5f * fade);
                // 0xF000F0 is full block and sky light; the seed differs per owner and talisman.
                mc.getItemRenderer().renderStatic(
                        new ItemStack(MagusBlocks.TALISMAN.get()),
                        ItemDisplayContext.FIXED, 0xF000F0,
                        OverlayTexture.NO_OVERLAY, pose, buffers, level, r.owner * 31 + i);
                pose.popPose();
            }
        }
        // Flushes item geometry before the torii quads are drawn.
        buffers.endBatch();

        if (!rituals.isEmpty()) {
            pose.pushPose();
            // Only the camera offset is applied here, so box() can emit world coordinates
            // directly.
            pose.translate(-cam.x, -cam.y, -cam.z);
            Matrix4f m = pose.last().pose();
            VertexConsumer c = buffers.getBuffer(RenderType.debugQuads());
            for (Ritual r : rituals) {
                // Torii start 7 blocks below the centre and reach it after 20 ticks; at 10 ticks
                // rise is 0.5, so bases sit 3.5 below.
                float rise = Mth.clamp((now - r.start + partial) / (float) RISE,
                        0, 1);
                float fade = fade(r, now, partial);
                for (int i = 0; i < TORII; i++) {
                    float a = (float) (i * Math.PI * 2 / TORII);
                    Vec3 base = r.centre.add(Mth.cos(a) * r.radius, -7 * (1 - rise),
                            Mth.sin(a) * r.radius);
                    // Facing a plus a quarter turn points each gate's crossbars along the circle's
                    // tangent.
                    torii(c, m, base, a + Mth.HALF_PI, fade);
                }
            }
            buffers.endBatch(RenderType.debugQuads());
            pose.popPose();
        }
    }

    private static float fade(Ritual r, long now, float partial) {
        // Stays 1 until the last 40 ticks, then falls linearly: with 20 ticks left it is 0.5.
        return Mth.clamp((r.until - now - partial) / (float) FADE, 0, 1);
    }

    private static void mirror(Minecraft mc, PoseStack pose,
                               MultiBufferSource buffers, ClientLevel level,
                               Vec3 p, Vec3 cam, float yaw, float scale,
                               int seed) {
        // The front never drops below 0xB000B0 so it glows in the dark, while the back uses the
        // real light.
        int light = LevelRenderer.getLightColor(level, BlockPos.containing(p));
        pose.pushPose();
        pose.translate(p.x - cam.x, p.y - cam.y, p.z - cam.z);
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        pose.scale(scale, scale, scale);
        mc.getItemRenderer().renderStatic(
                new ItemStack(MagusBlocks.AMATERASU_MIRROR.get()),
                ItemDisplayContext.FIXED, Math.max(light, 0xB000B0),
                OverlayTexture.NO_OVERLAY, pose, buffers, level, seed);
        // The back face, turned around and pushed out slightly to avoid
        // z-fighting with the front.
        pose.mulPose(Axis.YP.rotationDegrees(180));
        // After the half turn, +z moves the back face behind the front.
        pose.translate(0, 0, 0.01);
        mc.getItemRenderer().renderStatic(
                new ItemStack(MagusBlocks.AMATERASU_MIRROR_BACK.get()),
                ItemDisplayContext.FIXED, light,
                OverlayTexture.NO_OVERLAY, pose, buffers, level, seed + 1);
        pose.popPose();
    }

    // --- torii: two crimson posts and the two lacquered crossbars ---------------

    private static final float TORII_WIDTH = 1.5f, TORII_HEIGHT = 2.5f;

    private static void torii(VertexConsumer c, Matrix4f m, Vec3 base,
                              float facing, float alpha) {
        // Crimson for posts, bars and strut; only the cap gets its own dark colour.
        float r = 0.86f, gr = 0.2f, b = 0.1f;
        float w = TORII_WIDTH, h = TORII_HEIGHT;
        // Posts.
        box(c, m, base, facing, -0.95f * w, 0, 0, 0.12f * w, 2.6f * h,
                0.12f * w, r, gr, b, alpha);
        // Posts stand 1.425 blocks either side of centre, 0.36 thick and 6.5 tall; the lower bar
        // at 5.0 spans 3.6, beyond the posts.
        box(c, m, base, facing, 0.95f * w, 0, 0, 0.12f * w, 2.6f * h,
                0.12f * w, r, gr, b, alpha);
        // Lower and upper crossbars.
        box(c, m, base, facing, 0, 2.00f * h, 0, 1.20f * w, 0.09f * h,
                0.08f * w, r, gr, b, alpha);
        // Upper bar spans 6.375 to 6.65, so it reaches above the posts' 6.5 tops.
        box(c, m, base, facing, 0, 2.55f * h, 0, 1.45f * w, 0.11f * h,
                0.10f * w, r, gr, b, alpha);
        // A wider, darker cap on top of the upper bar.
        box(c, m, base, facing, 0, 2.55f * h + 0.11f * h, 0, 1.60f * w,
                0.06f * h, 0.13f * w, 0.08f, 0.06f, 0.06f, alpha);
        // A thin strut between the two crossbars.
        box(c, m, base, facing, 0, 2.00f * h + 0.09f * h, 0, 0.06f * w,
                2.55f * h - (2.00f * h + 0.09f * h), 0.06f * w, r, gr, b,
                alpha);
    }

    /** One oriented box as 6 faces × 4 corners. */
    private static void box(VertexConsumer c, Matrix4f m, Vec3 base,
                            float facing, float dx, float dy, float dz,
                            float hx, float h, float hz, float r, float g,
                            float b, float a) {
        // Rotates the box's local x/z around the Y axis by facing before offsetting by base.
        float cos = Mth.cos(facing), sin = Mth.sin(facing);
        Vector3f[] p = new Vector3f[8];
        // Corner index is xi + 2·zi + 4·yi, which the faces table below relies on.
        int k = 0;
        for (int yi = 0; yi < 2; yi++) {
            for (int zi = 0; zi < 2; zi++) {
                for (int xi = 0; xi < 2; xi++) {
                    // dx and dz are the box's centre offset and hx and hz its half extents; y runs
                    // from dy up to dy + h, so boxes hang up from their bottom.
                    float x = dx + (xi == 0 ? -hx : hx);
                    float z = dz + (zi == 0 ? -hz : hz);
                    float y = dy + (yi == 0 ? 0 : h);
                    p[k++] = new Vector3f((float) (base.x + x * cos - z * sin),
                            (float) (base.y + y),
                            (float) (base.z + x * sin + z * cos));
                }
            }
        }
        // Bottom, top, then the four sides, each as a corner quad.
        int[][] faces = {{0,1,3,2},{4,6,7,5},{0,4,5,1},
                {2,3,7,6},{0,2,6,4},{1,5,7,3}};
        for (int[] f : faces) {
            // Compares array references: the top is drawn full colour, the bottom at 0.6 and sides
            // at 0.8 as simple shading.
            float shade = f == faces[1] ? 1.0f : f == faces[0] ? 0.6f : 0.8f;
            for (int i : f) {
                c.addVertex(m, p[i].x, p[i].y, p[i].z)
                        .setColor(r * shade, g * shade, b * shade, a);
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears so entity ids from the previous world cannot match entities in the next.
        MIRRORS.clear();
        STRIKES.clear();
        synchronized (RITUALS) {
            RITUALS.clear();
        }
    }
}
