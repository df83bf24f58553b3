package org.cyvitix.fate_tensura_addon.client.morgan;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.cyvitix.fate_tensura_addon.client.FateRenderTypes;
import org.cyvitix.fate_tensura_addon.morgan.Norwich;
import org.cyvitix.fate_tensura_addon.network.MorganPayloads;
import org.joml.Matrix4f;

/**
 * Client half of Norwich: the lakes hanging in the sky near the player, drawn as rippling discs of
 * water, and the streaks of the shots poured from them.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class NorwichSkyClient {
    private NorwichSkyClient() {}

    /** Shot from under the lake down to its target; the impact lands SHOT_TICKS later. */
    private static final int SHOT = 0;
    /** A caught missile leaving the lake. */
    private static final int EXIT = 1;
    /** Ticks a shot's streak takes to reach the target, matching the server's delayed impact. */
    private static final int SHOT_TICKS = 8;
    /** Ticks a streak stays after it arrives, fading out. */
    private static final int LINGER = 6;

    /**
     * Replaced wholesale by each payload, so an empty list clears the lakes.
     */
    private static List<BlockPos> lakes = List.of();
    /** Game time when the last lake list arrived, or 0 if it came with no level loaded. */
    private static long lakesAt;

    /** start is the client game time when the payload arrived. */
    private record Streak(int kind, Vec3 from, Vec3 to, long start) {}

    private static final List<Streak> STREAKS = new ArrayList<>();

    public static void accept(MorganPayloads.Lakes payload) {
        lakes = payload.lakes();
        lakesAt = Minecraft.getInstance().level == null ? 0 : Minecraft.getInstance().level.getGameTime();
    }

    /** Dropped when no level is loaded, because the start tick comes from the level clock. */
    public static void fx(MorganPayloads.NorwichFx payload) {
        if (Minecraft.getInstance().level == null) return;
        STREAKS.add(new Streak(payload.kind(), new Vec3(payload.fx(), payload.fy(), payload.fz()),
                new Vec3(payload.tx(), payload.ty(), payload.tz()), Minecraft.getInstance().level.getGameTime()));
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Lakes and streaks from the last server must not show up in the next world.
        lakes = List.of();
        STREAKS.clear();
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            STREAKS.clear();
            return;
        }
        long now = mc.level.getGameTime();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float time = now + partial;
        STREAKS.removeIf(s -> now - s.start > life(s.kind) || now < s.start);
        // The server sends the list once a second; one older than 60 ticks counts as gone.
        boolean showLakes = !lakes.isEmpty() && now - lakesAt <= 60;
        if (!showLakes && STREAKS.isEmpty()) return;

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Shifting by the camera lets the vertices below use plain world coordinates.
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = pose.last().pose();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        if (showLakes) {
            VertexConsumer water = buffers.getBuffer(FateRenderTypes.veil());
            for (BlockPos lake : lakes) lake(water, m, lake, time);
            // Flushed before the glow batch, so the streaks draw over the water.
            buffers.endBatch(FateRenderTypes.veil());
        }
        if (!STREAKS.isEmpty()) {
            VertexConsumer glow = buffers.getBuffer(FateRenderTypes.glow());
            for (Streak s : STREAKS) streak(glow, m, s, time - s.start, cam);
            buffers.endBatch(FateRenderTypes.glow());
        }
        pose.popPose();
    }

    /** Ticks a streak of this kind is drawn. */
    private static int life(int kind) {
        return kind == SHOT ? SHOT_TICKS + LINGER : LINGER;
    }

    /**
     * The lake: concentric bands out to Norwich.LAKE_RADIUS around the centre of the lake block,
     * thickest in the middle and thinning to clear at the rim, with ripples running outwards.
     */
    private static void lake(VertexConsumer c, Matrix4f m, BlockPos lake, float time) {
        double cx = lake.getX() + 0.5, cy = lake.getY() + 0.5, cz = lake.getZ() + 0.5;
        int bands = 6;
        int segs = 48;
        for (int b = 0; b < bands; b++) {
            double r0 = Norwich.LAKE_RADIUS * b / (double) bands;
            double r1 = Norwich.LAKE_RADIUS * (b + 1) / (double) bands;
            for (int i = 0; i < segs; i++) {
                double a0 = Math.PI * 2 * i / segs;
                double a1 = Math.PI * 2 * (i + 1) / segs;
                // Alpha falls from 0.55 at the centre to 0 at the rim. The ripple swings it by up
                // to 20% and travels outwards one band every 10 ticks.
                float ripple0 = 1f + 0.2f * (float) Math.sin(b * 1.6 - time * 0.16);
                float ripple1 = 1f + 0.2f * (float) Math.sin((b + 1) * 1.6 - time * 0.16);
                float alpha0 = 0.55f * (1f - (float) b / bands) * ripple0;
                float alpha1 = 0.55f * (1f - (float) (b + 1) / bands) * ripple1;
                band(c, m, cx, cy, cz, a0, a1, r0, r1, alpha0, alpha1);
            }
        }
    }

    /**
     * One flat quad of a band between radii r0 and r1, emitted twice with the second copy
     * reversed, so the lake shows from below and above. Alphas are clamped to 0..1.
     */
    private static void band(VertexConsumer c, Matrix4f m, double cx, double cy, double cz,
                             double a0, double a1, double r0, double r1, float alpha0, float alpha1) {
        int in = (int) (Math.max(0, Math.min(1, alpha0)) * 255);
        int out = (int) (Math.max(0, Math.min(1, alpha1)) * 255);
        float x00 = (float) (cx + Math.cos(a0) * r0), z00 = (float) (cz + Math.sin(a0) * r0);
        float x01 = (float) (cx + Math.cos(a1) * r0), z01 = (float) (cz + Math.sin(a1) * r0);
        float x10 = (float) (cx + Math.cos(a0) * r1), z10 = (float) (cz + Math.sin(a0) * r1);
        float x11 = (float) (cx + Math.cos(a1) * r1), z11 = (float) (cz + Math.sin(a1) * r1);
        float y = (float) cy;
        // Lake water: a deep blue, paler at the inner edge of each band.
        c.addVertex(m, x00, y, z00).setColor(102, 217, 255, in);
        c.addVertex(m, x10, y, z10).setColor(60, 150, 230, out);
        c.addVertex(m, x11, y, z11).setColor(60, 150, 230, out);
        c.addVertex(m, x01, y, z01).setColor(102, 217, 255, in);
        c.addVertex(m, x01, y, z01).setColor(102, 217, 255, in);
        c.addVertex(m, x11, y, z11).setColor(60, 150, 230, out);
        c.addVertex(m, x10, y, z10).setColor(60, 150, 230, out);
        c.addVertex(m, x00, y, z00).setColor(102, 217, 255, in);
    }

    /**
     * A camera-facing beam. A shot's head runs from the lake to the target over SHOT_TICKS, then
     * the whole beam fades over LINGER; an exit streak is there at once and only fades.
     */
    private static void streak(VertexConsumer c, Matrix4f m, Streak s, float age, Vec3 cam) {
        float reach;
        float fade;
        if (s.kind == SHOT) {
            reach = Math.min(1f, age / SHOT_TICKS);
            fade = age <= SHOT_TICKS ? 1f : 1f - (age - SHOT_TICKS) / LINGER;
        } else {
            reach = 1f;
            fade = 1f - age / LINGER;
        }
        if (fade <= 0f) return;
        Vec3 head = s.from.lerp(s.to, reach);
        // Exit streaks are short and wide; shots are long and thin.
        double width = s.kind == EXIT ? 0.5 : 0.25;
        // Outer sheath in lake blue, then a thin pale core.
        beam(c, m, s.from, head, cam, width, 102, 217, 255, (int) (150 * fade));
        beam(c, m, s.from, head, cam, width * 0.35, 217, 247, 255, (int) (255 * fade));
    }

    /** One quad from a to b, turned to face the camera and emitted in both windings. */
    private static void beam(VertexConsumer c, Matrix4f m, Vec3 a, Vec3 b, Vec3 cam, double width,
                             int r, int g, int bl, int alpha) {
        // The side is the streak direction crossed with the view direction; a streak seen end-on
        // has no side and is skipped.
        Vec3 side = b.subtract(a).cross(cam.subtract(a));
        if (side.lengthSqr() < 1e-6) return;
        side = side.normalize().scale(width / 2);
        float ax0 = (float) (a.x + side.x), ay0 = (float) (a.y + side.y), az0 = (float) (a.z + side.z);
        float ax1 = (float) (a.x - side.x), ay1 = (float) (a.y - side.y), az1 = (float) (a.z - side.z);
        float bx0 = (float) (b.x + side.x), by0 = (float) (b.y + side.y), bz0 = (float) (b.z + side.z);
        float bx1 = (float) (b.x - side.x), by1 = (float) (b.y - side.y), bz1 = (float) (b.z - side.z);
        c.addVertex(m, ax0, ay0, az0).setColor(r, g, bl, alpha);
        c.addVertex(m, bx0, by0, bz0).setColor(r, g, bl, alpha);
        c.addVertex(m, bx1, by1, bz1).setColor(r, g, bl, alpha);
        c.addVertex(m, ax1, ay1, az1).setColor(r, g, bl, alpha);
        c.addVertex(m, ax1, ay1, az1).setColor(r, g, bl, alpha);
        c.addVertex(m, bx1, by1, bz1).setColor(r, g, bl, alpha);
        c.addVertex(m, bx0, by0, bz0).setColor(r, g, bl, alpha);
        c.addVertex(m, ax0, ay0, az0).setColor(r, g, bl, alpha);
    }
}
