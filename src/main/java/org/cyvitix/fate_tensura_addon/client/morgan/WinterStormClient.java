/*
 * Keeps the storm circles last sent by the server and uses them to drive a whiteout strength that
 * moves from 0 to 1 while the camera is inside a storm. The fog handler is the only caller of
 * ease(), so it updates the shared strength each time it runs. It then pulls the fog distances in,
 * the fog-colour handler blends towards pale blue, and the level-stage handler draws 700
 * wind-blown snow quads around the camera, all scaled by that same strength. Storm data older than
 * 60 game ticks counts as no storm, and logging out clears both the list and the strength.
 */
package org.cyvitix.fate_tensura_addon.client.morgan;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.cyvitix.fate_tensura_addon.client.FateRenderTypes;
import org.cyvitix.fate_tensura_addon.network.MorganPayloads;
import org.joml.Matrix4f;

/**
 * Client half of the storm zone: whiteout fog inside a storm and our own sideways-blown snow
 * streaks drawn around the camera.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class WinterStormClient {
    private WinterStormClient() {}

    /**
     * Replaced as a whole by each packet; storms in every dimension are kept, and inside() filters
     * them.
     */
    private static List<MorganPayloads.WallEntry> storms = List.of();
    /**
     * Game time when the last packet arrived, or 0 if no level was loaded then. If more than 60
     * ticks pass without a new packet, inside() returns false and the whiteout fades out.
     */
    private static long received;

    /** 0 = clear sky, 1 = whiteout. Eased towards the inside/outside target each frame. */
    private static float strength;

    public static void accept(MorganPayloads.Storms packet) {
        storms = packet.storms();
        received = Minecraft.getInstance().level == null ? 0 : Minecraft.getInstance().level.getGameTime();
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        storms = List.of();
        strength = 0;
    }

    /**
     * Tests only the horizontal distance to the centre of the seat block, so height is ignored.
     * Example: seat at (10, 64, 10) with radius 8 and camera at x 15.5, z 16.5 gives dx 5 and dz
     * 6, and 25 + 36 = 61 ≤ 64, so the camera is inside.
     */
    private static boolean inside(Vec3 point) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.level.getGameTime() - received > 60) return false;
        for (MorganPayloads.WallEntry storm : storms) {
            if (!storm.dim().equals(mc.level.dimension().location())) continue;
            double dx = point.x - storm.seat().getX() - 0.5;
            double dz = point.z - storm.seat().getZ() - 0.5;
            if (dx * dx + dz * dz <= (double) storm.radius() * storm.radius()) return true;
        }
        return false;
    }

    /** Eases the whiteout in and out gradually, so the edges don't pop. */
    private static void ease(Vec3 cam) {
        float target = inside(cam) ? 1f : 0f;
        // Closes 2% of the remaining gap on each call. Starting from 0 inside a storm it reaches
        // 0.02 after one frame and about 0.5 after 35 frames, so the fade speed depends on the
        // frame rate.
        strength += (target - strength) * 0.02f;
    }

    @SubscribeEvent
    public static void fog(ViewportEvent.RenderFog event) {
        ease(event.getCamera().getPosition());
        // Below 0.01 the vanilla fog is left untouched.
        if (strength < 0.01f) return;

        float far = event.getFarPlaneDistance();
        // Pull the fog start towards the camera and the far plane in to at most 36 blocks.
        event.setNearPlaneDistance(event.getNearPlaneDistance() * (1 - strength));
        // Blends the far plane towards min(far, 36). With far 192 and strength 0.5 this gives 192
        // + (36 − 192) × 0.5 = 114. When far is already under 36 it stays unchanged.
        event.setFarPlaneDistance(far + (Math.min(far, 36) - far) * strength);
        // The event is canceled so that the changed distances are used.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void colour(ViewportEvent.ComputeFogColor event) {
        // Reads the strength as fog() last eased it; this handler does not ease it itself.
        if (strength < 0.01f) return;
        // Grey-blue whiteout, faded in and out with the same strength as the fog.
        event.setRed(event.getRed() + (0.80f - event.getRed()) * strength);
        event.setGreen(event.getGreen() + (0.86f - event.getGreen()) * strength);
        event.setBlue(event.getBlue() + (0.94f - event.getBlue()) * strength);
    }

    @SubscribeEvent
    public static void snow(RenderLevelStageEvent event) {
        // Snow appears only once strength passes 0.05, a higher threshold than the fog's 0.01.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER || strength < 0.05f) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        Vec3 cam = event.getCamera().getPosition();
        // Fractional game time, so the flakes move smoothly between ticks.
        float time = mc.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        PoseStack pose = event.getPoseStack();

        pose.pushPose();
        // Moves the pose to world coordinates, so the vertices below can use absolute positions.
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f matrix = pose.last().pose();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer consumer = buffers.getBuffer(FateRenderTypes.veil());

        // Sideways (+x, +z) with a down rush: streaks blown across the storm, not rained.
        Vec3 wind = new Vec3(0.9, -1.0, 0.35).normalize();
        // Flake opacity reaches 170 of 255 at full whiteout.
        int alpha = (int) (170 * strength);

        // A fixed pool of flakes wrapping in a box around the camera — deterministic, allocation-free.
        for (int i = 0; i < 700; i++) {
            // Each flake index is multiplied by a fixed odd constant to spread its bits. Separate
            // bit fields of the result then give each flake its own offset, speed and phase, the
            // same ones every frame.
            long hash = i * 0x9E3779B97F4A7C15L;
            // The 10-bit field (0..1023) maps to −20..20 blocks.
            double ox = (hash >>> 8 & 0x3FF) / 1023.0 * 40 - 20;
            double oz = (hash >>> 20 & 0x3FF) / 1023.0 * 40 - 20;
            // Falls at 0.35 to 0.65 blocks per tick.
            double speed = 0.35 + (hash >>> 32 & 0xFF) / 255.0 * 0.30;

            // Fall distance cycles through 0..30, so y runs from 15 above the camera to 15 below.
            // Example: phase 15, time 100, speed 0.5 gives (15 + 50) % 30 = 5, so the flake is 10
            // above the camera.
            double fall = ((hash >>> 40 & 0x3FF) / 1023.0 * 30 + time * speed) % 30;
            // Drifts along the wind twice as far as it falls. The wrapped value is measured from
            // the camera, so x stays within cam.x − 20 to cam.x + 20 while staying fixed in the
            // world on a 40-block period; walking therefore does not drag the flakes along.
            double x = cam.x - 20 + wrap(ox + wind.x * fall * 2 - cam.x, 40);
            double z = cam.z - 20 + wrap(oz + wind.z * fall * 2 - cam.z, 40);
            double y = cam.y + 15 - fall;

            Vec3 start = new Vec3(x, y, z);
            // Each streak is half a block long along the wind.
            Vec3 end = start.add(wind.scale(0.5));

            // A quad facing the camera: streak direction x view direction.
            Vec3 side = end.subtract(start).cross(cam.subtract(start));
            // Skipped when the camera lies on the streak's line, because the cross product there
            // has no usable direction.
            if (side.lengthSqr() < 1e-6) continue;
            // Half-width 0.03, so each streak is 0.06 blocks wide.
            side = side.normalize().scale(0.03);

            // The four corners go round the quad in order: start+, end+, end−, start−.
            consumer.addVertex(matrix, (float) (start.x + side.x), (float) (start.y + side.y), (float) (start.z + side.z))
                    .setColor(235, 245, 255, alpha);
            consumer.addVertex(matrix, (float) (end.x + side.x), (float) (end.y + side.y), (float) (end.z + side.z))
                    .setColor(235, 245, 255, alpha);
            consumer.addVertex(matrix, (float) (end.x - side.x), (float) (end.y - side.y), (float) (end.z - side.z))
                    .setColor(235, 245, 255, alpha);
            consumer.addVertex(matrix, (float) (start.x - side.x), (float) (start.y - side.y), (float) (start.z - side.z))
                    .setColor(235, 245, 255, alpha);
        }

        // Draws the batch now, before the pose is popped.
        buffers.endBatch(FateRenderTypes.veil());
        pose.popPose();
    }

    /**
     * Java % keeps the sign of v, so size is added and % applied again. Example: v −5, size 40
     * gives −5 + 40 = 35, and 35 % 40 = 35.
     */
    private static double wrap(double v, double size) {
        return ((v % size) + size) % size;
    }
}
