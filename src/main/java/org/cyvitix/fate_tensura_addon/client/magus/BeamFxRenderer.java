/*
 * Keeps beam effects received from the server and draws them in the world for their lifetime.
 * accept stamps each payload with the client game tick and adds it to the shared static BEAMS
 * list. Each AFTER_TRANSLUCENT_BLOCKS render pass drops expired beams, then draws the rest as
 * crossed glow ribbons that narrow and fade as they age. The list is emptied on logout, or
 * whenever rendering finds no level.
 */
package org.cyvitix.fate_tensura_addon.client.magus;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.cyvitix.fate_tensura_addon.client.FateRenderTypes;
import org.cyvitix.fate_tensura_addon.network.BeamFxPayload;
import org.joml.Matrix4f;

/** Renders the beam effects received from the server. */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class BeamFxRenderer {
    /**
     * start is the client game tick when the payload arrived; age and fade are measured from it.
     */
    private record Beam(BeamFxPayload fx, long start) {}

    private static final List<Beam> BEAMS = new ArrayList<>();
    private static final int RIBBONS = 4;

    private BeamFxRenderer() {}

    public static void accept(BeamFxPayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) {
            // With no level loaded the payload is dropped, since there is no game time to stamp it
            // with.
            BEAMS.add(new Beam(payload, level.getGameTime()));
        }
    }

    /**
     * Leaving a world discards its beams, since render events stop without a level.
     */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        BEAMS.clear();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || BEAMS.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            BEAMS.clear();
            return;
        }
        float time = mc.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Expired beams are removed before drawing, so life below stays within 0 to 1; for
        // example, a beam with ticks 20 started at tick 100 is removed once time passes 120.
        BEAMS.removeIf(b -> time - b.start > b.fx.ticks());

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Vertices are given in world coordinates, so shifting by the camera position makes them
        // camera-relative.
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f matrix = pose.last().pose();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer consumer = buffers.getBuffer(FateRenderTypes.glow());

        for (Beam beam : BEAMS) {
            BeamFxPayload fx = beam.fx;
            float life = 1.0f - (time - beam.start) / fx.ticks();
            // Flicker swings between 0.7 and 1.0, and adding start to the phase keeps beams that
            // overlap in time from pulsing together.
            float flicker = 0.85f + 0.15f * (float) Math.sin(time * 3.1f + beam.start);
            // With ticks 20 and an age of 5, life is 0.75, so width is 0.85 of the payload width
            // before flicker.
            float width = fx.width() * (0.4f + 0.6f * life) * flicker;
            // Two halo layers, then the core.
            ribbons(consumer, matrix, fx.from(), fx.to(), width * 2.6f, fx.halo(), 0.35f * life);
            ribbons(consumer, matrix, fx.from(), fx.to(), width * 1.4f, fx.halo(), 0.55f * life);
            ribbons(consumer, matrix, fx.from(), fx.to(), width * 0.5f, fx.core(), 0.95f * life);
        }
        // The glow batch is flushed here, while the camera translation is still on the pose stack.
        buffers.endBatch(FateRenderTypes.glow());
        pose.popPose();
    }

    private static void ribbons(VertexConsumer consumer, Matrix4f m, Vec3 a, Vec3 b,
                                float halfWidth, int rgb, float alpha) {
        Vec3 dir = b.subtract(a);
        // A zero-length beam has no direction to normalize, so nothing is drawn.
        if (dir.lengthSqr() < 1.0e-6) {
            return;
        }
        dir = dir.normalize();
        // Any vector perpendicular to the beam axis builds the ribbon.
        Vec3 side = Math.abs(dir.y) > 0.95 ? new Vec3(1, 0, 0) : dir.cross(new Vec3(0, 1, 0)).normalize();
        Vec3 up = side.cross(dir).normalize();
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int bl = rgb & 0xFF;
        // Alpha is clamped to 0 to 1, then scaled to a 0 to 255 channel value.
        int al = (int) (Math.max(0.0f, Math.min(1.0f, alpha)) * 255);
        for (int k = 0; k < RIBBONS; k++) {
            // Four planes at 0, 45, 90 and 135 degrees around the axis; half a turn is enough,
            // because a plane turned 180 degrees coincides with itself.
            double angle = Math.PI * k / RIBBONS;
            Vec3 across = side.scale(Math.cos(angle) * halfWidth).add(up.scale(Math.sin(angle) * halfWidth));
            vertex(consumer, m, a.subtract(across), r, g, bl, al);
            vertex(consumer, m, a.add(across), r, g, bl, al);
            vertex(consumer, m, b.add(across), r, g, bl, al);
            vertex(consumer, m, b.subtract(across), r, g, bl, al);
            // Back faces so the volume reads from every angle.
            vertex(consumer, m, b.subtract(across), r, g, bl, al);
            vertex(consumer, m, b.add(across), r, g, bl, al);
            vertex(consumer, m, a.add(across), r, g, bl, al);
            vertex(consumer, m, a.subtract(across), r, g, bl, al);
        }
    }

    /**
     * Only position and color are written for each vertex.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f m, Vec3 p, int r, int g, int b, int a) {
        consumer.addVertex(m, (float) p.x, (float) p.y, (float) p.z).setColor(r, g, b, a);
    }
}
