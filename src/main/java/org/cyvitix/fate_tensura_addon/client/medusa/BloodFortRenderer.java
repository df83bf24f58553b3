/*
 * Draws a translucent red dome (the upper half of a sphere) over each Blood Fort field that
 * BloodFortClientState.visible() returns, once per frame after translucent blocks. Each dome is
 * built from quads on a grid of rings and slices, with per-ring pulsing colour and a fade tied to
 * the field's remaining ticks. Logging out clears the client field state.
 */
package org.cyvitix.fate_tensura_addon.client.medusa;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * A pulsing dome over each Blood Fort the local player may see. The whole shell fades out over the
 * field's final two seconds.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class BloodFortRenderer {
    /**
     * The 48 slices go around the vertical axis and the 16 stacks climb from the base ring to the
     * apex, so each field draws 768 quads.
     */
    private static final int SLICES = 48;
    private static final int STACKS = 16;

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for many stages per frame, so this check keeps the dome to a single
        // pass.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        // visible() also prunes expired fields, so every field drawn below has time left.
        Map<Integer, BloodFortClientState.Field> fields = BloodFortClientState.visible();
        if (fields.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        Vec3 cam = event.getCamera().getPosition();
        PoseStack stack = event.getPoseStack();
        stack.pushPose();
        // Field coordinates are world positions, so shifting by the negated camera position puts
        // the vertices in camera space.
        stack.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f matrix = stack.last().pose();

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer consumer = buffers.getBuffer(RenderType.debugQuads());

        // Time in seconds: game ticks plus the partial tick, divided by 20 ticks per second, so
        // the pulse moves smoothly between ticks.
        float time = (mc.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false)) / 20f;
        for (BloodFortClientState.Field field : fields.values()) {
            long remaining = field.until() - mc.level.getGameTime();
            // Fade the whole shell over the fort's final two seconds.
            float life = Mth.clamp(remaining / 40f, 0f, 1f);
            for (int stackIndex = 0; stackIndex < STACKS; stackIndex++) {
                float phi0 = (float) (Math.PI / 2) * stackIndex / STACKS;
                float phi1 = (float) (Math.PI / 2) * (stackIndex + 1) / STACKS;
                // Each ring pulses slightly out of phase with its neighbour; the base ring is brighter.
                float pulse = 0.5f + 0.5f * Mth.sin(time * 1.5f - stackIndex * 0.6f);
                // Alpha runs from 0.16 to 0.24 with the pulse, plus 0.20 on the base ring; for
                // example the base ring at full pulse with 20 ticks left gets (0.16 + 0.08 + 0.20)
                // * 0.5 = 0.22.
                float alpha = (0.16f + 0.08f * pulse + (stackIndex == 0 ? 0.20f : 0f)) * life;
                float redness = 0.55f + 0.25f * pulse;
                for (int slice = 0; slice < SLICES; slice++) {
                    float t0 = (float) (Math.PI * 2) * slice / SLICES;
                    float t1 = (float) (Math.PI * 2) * (slice + 1) / SLICES;
                    // The four corners go lower-start, upper-start, upper-end, lower-end, so each
                    // quad keeps a consistent winding.
                    vertex(consumer, matrix, field, phi0, t0, redness, alpha);
                    vertex(consumer, matrix, field, phi1, t0, redness, alpha);
                    vertex(consumer, matrix, field, phi1, t1, redness, alpha);
                    vertex(consumer, matrix, field, phi0, t1, redness, alpha);
                }
            }
        }

        // Drawing the batch here renders the queued quads at this stage rather than leaving them
        // in the shared buffer.
        buffers.endBatch(RenderType.debugQuads());
        stack.popPose();
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, BloodFortClientState.Field field,
                               float phi, float theta, float redness, float alpha) {
        // phi is the elevation: at 0 the ring has the full radius at the field's height, and at
        // pi/2 it shrinks to the apex, one radius above the centre.
        float ring = field.radius() * Mth.cos(phi);
        consumer.addVertex(matrix,
                        (float) (field.x() + ring * Mth.cos(theta)),
                        (float) (field.y() + field.radius() * Mth.sin(phi)),
                        (float) (field.z() + ring * Mth.sin(theta)))
                .setColor(redness, 0.02f, 0.06f, alpha);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // The fields belong to the session being left, and their end times are in that world's
        // game time.
        BloodFortClientState.clear();
    }
}
