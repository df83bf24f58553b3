package org.cyvitix.fate_tensura_addon.client.tohsaka;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;

import org.cyvitix.fate_tensura_addon.client.magus.BoundedFieldRenderer;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.GemKind;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.TohsakaFx;
import org.cyvitix.fate_tensura_addon.network.TohsakaFxPayloads;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.joml.Matrix4f;

/**
 * Client-side rendering for Tohsaka's procedural effects. The world effects draw as plain
 * quads in the lightning layer (position+colour, no textures).
 *
 *  - walls: a rising, fading lattice of diamonds along the wall plane;
 *  - jewel spiral: gems of the sent kinds and tiers orbit their owner as floating items;
 *  - auras: expanding rings around entities reported by jewel sight;
 *  - dazzle: a white wash across the whole screen plus a bright bar while the effect lasts;
 *  - soundproof: positional sounds the bounded fields mark as soundproofed are dropped;
 *  - flame mark: a figure of fire strokes drawn onto a target or a place, facing the camera.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class TohsakaFxClient {
    private record Wall(TohsakaFxPayloads.Wall fx, long start) {}

    private static final List<Wall> WALLS = new ArrayList<>();

    private TohsakaFxClient() {}

    public static void accept(TohsakaFxPayloads.Wall payload) {
        // Payloads that arrive without a level are ignored, because the start time needs the
        // level's game time.
        if (Minecraft.getInstance().level == null) return;
        forgetOldLevel(Minecraft.getInstance());
        WALLS.add(new Wall(payload, Minecraft.getInstance().level.getGameTime()));
    }

    // ---- spiral

    private record Spiral(TohsakaFxPayloads.SpiralFx fx, long start) {}

    private static final List<Spiral> SPIRALS = new ArrayList<>();

    public static void accept(TohsakaFxPayloads.SpiralFx payload) {
        if (Minecraft.getInstance().level == null) return;
        forgetOldLevel(Minecraft.getInstance());
        SPIRALS.add(new Spiral(payload, Minecraft.getInstance().level.getGameTime()));
    }

    // ---- flame marks: entity >= 0 rides the target, a negative entity stays where it was cast.
    // Keyed by entity id, or by a high flag bit xor the block position for places.

    private record Mark(int entity, Vec3 at, long start, long until) {}

    private static final Map<Long, Mark> MARKS = new HashMap<>();

    private static ClientLevel seenLevel;

    private static void forgetOldLevel(Minecraft mc) {
        if (mc.level == seenLevel) return;
        seenLevel = mc.level;
        WALLS.clear();
        SPIRALS.clear();
        MARKS.clear();
    }

    /** Adds or refreshes a flame mark; a mark still alive keeps its start so it isn't redrawn. */
    public static void accept(TohsakaFxPayloads.FlameMark payload) {
        if (Minecraft.getInstance().level == null) return;
        forgetOldLevel(Minecraft.getInstance());
        long now = Minecraft.getInstance().level.getGameTime();
        Vec3 at = new Vec3(payload.x(), payload.y(), payload.z());
        // Non-negative entity ids become the key as they are. Places flip a high bit of the packed
        // block position, so two places cast in the same block share one key and the later one
        // refreshes the earlier.
        long key = payload.entity() >= 0 ? payload.entity()
                : Long.MIN_VALUE ^ BlockPos.containing(at).asLong();
        var old = MARKS.get(key);
        // A refresh of a live mark keeps the old start so the figure isn't drawn again from
        // scratch. A mark past its until restarts from now, even if it has not been removed yet.
        MARKS.put(key, new Mark(payload.entity(),
                at,
                old != null && old.until >= now ? old.start : now,
                now + payload.ticks()));
    }

    private static void drawMarks(RenderLevelStageEvent event, Minecraft mc) {
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        long now = mc.level.getGameTime();
        float time = now + pt;
        // Drops expired marks and marks whose entity is no longer loaded. The loop below relies on
        // this: it calls getEntity for entity marks without a null check.
        MARKS.values().removeIf(mark -> mark.until < now || mark.entity >= 0
                && mc.level.getEntity(mark.entity) == null);
        if (MARKS.isEmpty()) return;
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        Vec3 left = new Vec3(camera.getLeftVector());
        Vec3 up = new Vec3(camera.getUpVector());
        Vec3 look = new Vec3(camera.getLookVector());
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = pose.last().pose();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer c = buffers.getBuffer(RenderType.lightning());
        for (Mark k : MARKS.values()) {
            Vec3 at;
            double size;
            if (k.entity >= 0) {
                Entity e = mc.level.getEntity(k.entity);
                // Pulled towards the camera by 0.6 of the entity's width plus 0.1, so the mark
                // sits in front of the body and not inside it.
                at = e.getPosition(pt).add(0, e.getBbHeight() * 0.5, 0)
                        .subtract(look.scale(e.getBbWidth() * 0.6 + 0.1));
                // At least 0.5; for a 1.8-high entity this is 0.81.
                size = Math.max(0.5, e.getBbHeight() * 0.45);
            } else {
                // placed mark: drawn where it was cast, pulled slightly towards the camera.
                at = k.at.subtract(look.scale(0.3));
                size = 0.7;
            }
            float drawn = Math.min(1, (time - k.start) / 10f);
            // Fades over the final 6 ticks. It turns negative once the partial-tick time passes
            // until, and the alpha check below then skips the mark.
            float fade = Math.min(1, (k.until - time) / 6f);
            float pulse = 0.8f + 0.2f * (float) Math.sin(time * 0.8f);
            int alpha = (int) (255 * fade * pulse);
            if (alpha <= 4) continue;
            // Drawn edge by edge: an outer and an inner triangle and a horizontal stroke.
            // Offsets are [right, up] coefficients.
            double[][] outer = {{0, 1}, {0.866, -0.5}, {-0.866, -0.5}};
            double[][] inner = {{0, 0.72}, {0.62, -0.36}, {-0.62, -0.36}};
            double[][] lines = {
                    {outer[0][0], outer[0][1], outer[1][0], outer[1][1]},
                    {outer[1][0], outer[1][1], outer[2][0], outer[2][1]},
                    {outer[2][0], outer[2][1], outer[0][0], outer[0][1]},
                    {inner[0][0], inner[0][1], inner[1][0], inner[1][1]},
                    {inner[1][0], inner[1][1], inner[2][0], inner[2][1]},
                    {inner[2][0], inner[2][1], inner[0][0], inner[0][1]},
                    {-0.5, 0, 0.5, 0},
            };
            for (int i = 0; i < lines.length; i++) {
                // Each of the seven strokes starts 0.7 of a stroke-length after the one before, so
                // they overlap as they draw. At drawn 0.5 the value is 3.5: strokes 0 to 3 are
                // complete, stroke 4 is at 0.7 and stroke 5 has not started. The last stroke
                // finishes at drawn of about 0.74, which is about 7.4 ticks.
                float share = Math.min(1, Math.max(0, drawn * lines.length - i * 0.7f));
                if (share <= 0) continue;
                double[] l = lines[i];
                double x1 = l[0] + (l[2] - l[0]) * share;
                double y1 = l[1] + (l[3] - l[1]) * share;
                // The offsets are [right, up], so the left vector is negated to get right.
                Vec3 a = at.add(left.scale(-l[0] * size)).add(up.scale(l[1] * size));
                Vec3 b = at.add(left.scale(-x1 * size)).add(up.scale(y1 * size));
                stroke(c, m, a, b, look, size * 0.11, 0xFF3050, alpha / 3); // crimson glow
                stroke(c, m, a, b, look, size * 0.045, 0xFF8FA0, alpha); // core
                stroke(c, m, a, b, look, size * 0.015, 0xFFF0F0, alpha); // near-white wick
            }
        }
        buffers.endBatch(RenderType.lightning());
        pose.popPose();
    }

    /** A thin camera-facing quad between a and b. */
    private static void stroke(
            VertexConsumer c, Matrix4f m, Vec3 a, Vec3 b, Vec3 look, double width, int rgb, int alpha) {
        Vec3 dir = b.subtract(a);
        // Skips strokes that are too short to normalise, such as one that has only just started.
        if (dir.lengthSqr() < 1.0E-6) return;
        // Perpendicular to both the stroke and the view direction, so the quad lies flat towards
        // the camera.
        Vec3 side = dir.cross(look).normalize().scale(width * 0.5);
        Vec3 ext = dir.normalize().scale(width * 0.5); // square caps so strokes meet clean
        Vec3 a0 = a.subtract(ext);
        Vec3 b0 = b.add(ext);
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, bl = rgb & 0xFF;
        // Two quads with opposite windings, so the stroke shows whichever face is culled.
        for (Vec3 p : new Vec3[] {
                a0.subtract(side), a0.add(side), b0.add(side), b0.subtract(side),
                b0.subtract(side), b0.add(side), a0.add(side), a0.subtract(side)
        }) {
            c.addVertex(m, (float) p.x, (float) p.y, (float) p.z).setColor(r, g, bl, alpha);
        }
    }

    /** A vertical band of quads around a horizontal circle, visible from both sides. */
    private static void ring(
            VertexConsumer c, Matrix4f m, Vec3 at, double radius, double half, int rgb, int alpha) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        int segments = 40;
        for (int i = 0; i < segments; i++) {
            // 40 segments, each spanning 9 degrees.
            double a0 = i * Math.PI * 2 / segments, a1 = (i + 1) * Math.PI * 2 / segments;
            Vec3 p0 = at.add(Math.cos(a0) * radius, 0, Math.sin(a0) * radius);
            Vec3 p1 = at.add(Math.cos(a1) * radius, 0, Math.sin(a1) * radius);
            Vec3 up = new Vec3(0, half, 0);
            for (Vec3 p : new Vec3[] {
                    p0.subtract(up), p0.add(up), p1.add(up), p1.subtract(up),
                    p1.subtract(up), p1.add(up), p0.add(up), p0.subtract(up)
            }) {
                c.addVertex(m, (float) p.x, (float) p.y, (float) p.z).setColor(r, g, b, alpha);
            }
        }
    }

    // ---- rendering

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing happens only at this one stage, so each effect draws once per frame, over
        // translucent blocks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) forgetOldLevel(mc);
        // Auras and marks draw even when no walls or spirals are up.
        if (mc.level != null) drawAuras(event, mc);
        if (mc.level != null && !MARKS.isEmpty()) drawMarks(event, mc);
        // Walls and spirals are checked after auras and marks, so those two still draw when there
        // are no walls or spirals.
        if (WALLS.isEmpty() && SPIRALS.isEmpty()) return;
        // Without a level, stored walls and spirals are dropped so that start times from an old
        // level are not carried over.
        if (mc.level == null) {
            WALLS.clear();
            SPIRALS.clear();
            return;
        }
        float time = mc.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        drawSpirals(event, mc, time, event.getCamera().getPosition());
        if (WALLS.isEmpty()) return;
        // Expiry uses the same partial-tick time as the drawing, so a wall's fade has already
        // reached 0 when it is removed.
        WALLS.removeIf(wall -> time - wall.start > wall.fx.ticks());

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = pose.last().pose();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer c = buffers.getBuffer(RenderType.lightning());
        for (Wall w : WALLS) {
            drawWall(c, m, w, time);
        }
        buffers.endBatch(RenderType.lightning());
        pose.popPose();
    }

    /** A grid of shimmering diamonds on the wall plane that rises at the start and fades at
     *  the end. */
    private static void drawWall(VertexConsumer c, Matrix4f m, Wall w, float time) {
        TohsakaFxPayloads.Wall fx = w.fx;
        float age = time - w.start;
        // The lattice grows upward from the base over the first 6 ticks and fades over the last
        // 10.
        float rise = Math.min(1, age / 6f);
        float fade = Math.min(1, (fx.ticks() - age) / 10f);
        double yaw = Math.toRadians(fx.yaw());
        Vec3 along = new Vec3(Math.cos(yaw), 0, Math.sin(yaw)); // horizontal across the wall
        Vec3 base = new Vec3(fx.x(), fx.y(), fx.z());
        int cols = 8, rows = 6;
        // Cell size example: width 4 and height 3 give cells of 0.5 by 0.5 once fully risen.
        float cw = fx.width() / cols, ch = fx.height() * rise / rows;
        for (int i = 0; i < cols; i++) {
            for (int j = 0; j < rows; j++) {
                // Per-cell shimmer: a slow wave so the lines feel alive.
                float pulse = 0.55f + 0.45f * (float) Math.sin(time * 0.25f + i * 1.7f + j * 2.3f);
                int a = (int) (90 * pulse * fade);
                // The cell centre. The wall is centred on its base horizontally and extends upward
                // from base.y.
                Vec3 c0 = base
                        .add(along.scale((i + 0.5) * cw - fx.width() / 2f))
                        .add(0, (j + 0.5) * ch, 0);
                // A half-size of 0.48 leaves a small gap between neighbouring diamonds.
                Vec3 h = along.scale(cw * 0.48), v = new Vec3(0, ch * 0.48, 0);
                // a filled diamond per cell with a smaller, brighter one inside
                diamond(c, m, c0, h, v, 0x60F0E0, a);
                // The largest alpha is 90 × 1.4 = 126, and diamond clamps it anyway.
                diamond(c, m, c0, h.scale(0.4), v.scale(0.4), 0xD0FFFA, (int) (a * 1.4f));
            }
        }
    }

    /** Three expanding, fading rings around each entity jewel sight reports, in its colour. */
    private static void drawAuras(RenderLevelStageEvent event, Minecraft mc) {
        Map<Integer, Integer> auras = JewelSightClient.auras();
        if (auras.isEmpty()) return;
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float time = mc.level.getGameTime() + pt;
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = pose.last().pose();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer c = buffers.getBuffer(RenderType.lightning());
        auras.forEach((id, colour) -> {
            Entity e = mc.level.getEntity(id);
            if (e == null) return;
            Vec3 at = e.getPosition(pt).add(0, e.getBbHeight() * 0.5, 0);
            // an expanding, fading ring at a few phases so the field "breathes"
            for (int k = 0; k < 3; k++) {
                // Each ring cycles every 30 ticks, and the three rings are a third of a cycle
                // apart. At phase 0.5 a ring has radius 2.3 and alpha 80, and it reaches radius
                // 4.0 as its alpha reaches 0.
                float phase = (time / 30f + k / 3f) % 1f;
                double radius = 0.6 + phase * 3.4;
                int alpha = (int) (160 * (1f - phase));
                ring(c, m, at, radius, e.getBbHeight() * 0.35, colour, alpha);
            }
        });
        buffers.endBatch(RenderType.lightning());
        pose.popPose();
    }

    private static void drawSpirals(RenderLevelStageEvent event, Minecraft mc, float time, Vec3 cam) {
        // Spirals are kept 2 ticks past their duration.
        SPIRALS.removeIf(spiral -> time - spiral.start > spiral.fx.ticks() + 2);
        if (SPIRALS.isEmpty()) return;
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        for (Spiral s : SPIRALS) {
            Entity owner = mc.level.getEntity(s.fx.entity());
            // A spiral whose owner is not loaded is skipped for this frame but kept until it
            // expires.
            if (owner == null) continue;
            Vec3 base = owner.getPosition(
                    event.getPartialTick().getGameTimeDeltaPartialTick(false));
            int n = s.fx.kinds().length;
            for (int i = 0; i < n; i++) {
                // kinds must hold valid GemKind ordinals, and tiers must be at least as long as
                // kinds.
                GemKind kind = GemKind.values()[s.fx.kinds()[i]];
                Vec3 p = base.add(TohsakaFx.spiralOffset(i, n, time - s.start));
                pose.pushPose();
                pose.translate(p.x - cam.x, p.y - cam.y, p.z - cam.z);
                // The spin is 8 degrees per tick, and each gem is offset 30 degrees from the one
                // before.
                pose.mulPose(Axis.YP.rotationDegrees(time * 8f + i * 30));
                // Tier 2 and above draw larger, and every gem grows by up to 30% over the spiral's
                // duration. A tier-2 gem halfway through is 0.5 × 1.15 = 0.575.
                float scale = (s.fx.tiers()[i] >= 2 ? 0.5f : 0.35f)
                        * (1f + 0.3f * Math.min(1f, (time - s.start) / s.fx.ticks()));
                pose.scale(scale, scale, scale);
                mc.getItemRenderer().renderStatic(
                        new ItemStack(kind.atTier(s.fx.tiers()[i])),
                        ItemDisplayContext.FIXED,
                        15728880,
                        OverlayTexture.NO_OVERLAY,
                        pose, buffers, mc.level, 0);
                pose.popPose();
            }
        }
        // Flushes every buffered render type, since the items may draw in several.
        buffers.endBatch();
    }

    /** A filled diamond quad, written in both windings so it shows from either side. */
    private static void diamond(
            VertexConsumer c, Matrix4f m, Vec3 p, Vec3 h, Vec3 v, int rgb, int alpha) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        int a = Math.max(0, Math.min(255, alpha));
        Vec3 top = p.add(v), right = p.add(h), bottom = p.subtract(v), left = p.subtract(h);
        vertex(c, m, top, r, g, b, a);
        vertex(c, m, right, r, g, b, a);
        vertex(c, m, bottom, r, g, b, a);
        vertex(c, m, left, r, g, b, a);
        // back face
        vertex(c, m, left, r, g, b, a);
        vertex(c, m, bottom, r, g, b, a);
        vertex(c, m, right, r, g, b, a);
        vertex(c, m, top, r, g, b, a);
    }

    private static void vertex(VertexConsumer c, Matrix4f m, Vec3 p, int r, int g, int b, int a) {
        c.addVertex(m, (float) p.x, (float) p.y, (float) p.z).setColor(r, g, b, a);
    }

    // ---- dazzle + soundproof

    private static long dazzleStart = -1;
    private static int dazzleTotal;

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        MobEffectInstance dazzle = mc.player.getEffect(AllEffects.DAZZLED);
        if (dazzle == null) {
            // Clearing the start lets the next dazzle begin again with its own full flash.
            dazzleStart = -1;
            return;
        }
        float time = mc.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        if (dazzleStart < 0) {
            dazzleStart = mc.level.getGameTime();
            dazzleTotal = dazzle.getDuration();
        }
        float since = time - dazzleStart;
        float left = dazzle.getDuration();
        // Full flash for the first half second, then a pulsing near-total white wash,
        // fading out over the last 30 ticks.
        float strength = since < 10 ? 1f : 0.82f + 0.1f * (float) Math.sin(time * 0.3f);
        // The last 30 ticks scale the strength linearly; with 15 ticks left it is halved.
        if (left < 30) strength *= left / 30f;
        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();
        event.getGuiGraphics()
                .fill(0, 0, w, h, ((int) (255 * strength) << 24) | 0xFFFCEE);
        // a brighter bar in the middle of the screen
        int cx = w / 2, cy = h / 2;
        // On a 480×270 GUI this gives r = 48, so the bar is 96 wide and 32 tall.
        int r = (int) (Math.min(w, h) * 0.18f);
        event.getGuiGraphics()
                .fill(cx - r, cy - r / 3, cx + r, cy + r / 3, ((int) (200 * strength) << 24) | 0xFFFFFF);
    }

    @SubscribeEvent
    public static void onSound(PlaySoundEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (event.getSound() == null || mc.player == null) return;
        // Relative sounds carry no world position to test against a field.
        if (event.getSound().isRelative()) return; // relative to the listener, no position
        Vec3 at = new Vec3(event.getSound().getX(), event.getSound().getY(), event.getSound().getZ());
        if (BoundedFieldRenderer.soundproofed(at, mc.gameRenderer.getMainCamera().getPosition())) {
            // Setting the sound to null stops it from playing.
            event.setSound(null);
        }
    }
}
