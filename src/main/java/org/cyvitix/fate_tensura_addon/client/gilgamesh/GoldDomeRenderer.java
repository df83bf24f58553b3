package org.cyvitix.fate_tensura_addon.client.gilgamesh;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.cyvitix.fate_tensura_addon.network.GoldDomePayload;
import org.joml.Matrix4f;

/**
 * Renders each dome the server reports as a translucent gold hemisphere at the given spot and radius,
 * drawn after the translucent block pass.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class GoldDomeRenderer {
    private GoldDomeRenderer() {}

    /** A dome on screen: where it sits, how big, and the game-time it should vanish at. */
    private record Dome(double x, double y, double z, float radius, long until) {}

    /** Active domes keyed by owner; latest packet wins. Expired entries are purged while rendering. */
    private static final Map<Integer, Dome> DOMES = new ConcurrentHashMap<>();

    /** Longitude segments around the dome. */
    private static final int SLICES = 36;
    /** Latitude bands from the rim up to the top. */
    private static final int STACKS = 12;

    /** Stores the owner's dome, or removes it when the payload carries no remaining ticks. */
    public static void accept(final GoldDomePayload payload) {
        // Without a loaded level there is no game clock to time expiry against, so the payload is
        // dropped.
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        // A zero or negative tick count clears the owner's dome at once. A positive count replaces
        // any dome the owner already has.
        if (payload.ticks() <= 0) {
            DOMES.remove(payload.ownerId());
        } else {
            DOMES.put(payload.ownerId(), new Dome(payload.x(), payload.y(), payload.z(),
                payload.radius(), minecraft.level.getGameTime() + payload.ticks()));
        }
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || DOMES.isEmpty()) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        long now = minecraft.level.getGameTime();
        // Expired domes are purged before drawing, so every remaining dome has until greater than
        // now and a positive fade.
        DOMES.values().removeIf(dome -> dome.until() <= now);

        var camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        // Dome vertices are in world coordinates, so shifting by the negative camera position
        // makes them camera-relative.
        poseStack.translate(-cam.x, -cam.y, -cam.z);

        Matrix4f matrix = poseStack.last().pose();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        VertexConsumer consumer = buffers.getBuffer(RenderType.debugQuads());

        // Game time in seconds at 20 ticks per second, with the partial tick added so the pulse
        // moves smoothly between ticks.
        float tick = (now + event.getPartialTick().getGameTimeDeltaPartialTick(false)) / 20f;
        for (Dome dome : DOMES.values()) {
            // Alpha ramps to zero over the last 20 ticks, e.g. 10 ticks left gives a fade of 0.5.
            // Before that it stays at 1.
            float fade = Mth.clamp((dome.until() - now) / 20f, 0f, 1f);
            for (int stk = 0; stk < STACKS; stk++) {
                float phi0 = (float) (Math.PI / 2 * stk / STACKS);
                float phi1 = (float) (Math.PI / 2 * (stk + 1) / STACKS);
                // A wave of brightness sweeps across the dome; each stack lags the previous one.
                float pulse = 0.5f + 0.5f * Mth.sin(tick * 2f - stk * 0.7f);
                for (int slc = 0; slc < SLICES; slc++) {
                    float t0 = (float) (2 * Math.PI * slc / SLICES);
                    float t1 = (float) (2 * Math.PI * (slc + 1) / SLICES);
                    boolean brightCell = (stk + slc) % 3 == 0;
                    // Stack 0 is the band at the rim. Alpha runs from 0.12 up to 0.48, the maximum
                    // for a bright rim cell at full pulse, before fade.
                    float alpha = (0.12f + 0.08f * pulse + (brightCell ? 0.08f : 0f)
                        + (stk == 0 ? 0.2f : 0f)) * fade;
                    float green = 0.72f + 0.15f * pulse;
                    // The corners go around the cell in order, so the four vertices form one quad.
                    vertex(consumer, matrix, dome, phi0, t0, green, alpha);
                    vertex(consumer, matrix, dome, phi1, t0, green, alpha);
                    vertex(consumer, matrix, dome, phi1, t1, green, alpha);
                    vertex(consumer, matrix, dome, phi0, t1, green, alpha);
                }
            }
        }
        // Flushes the quads now so they draw at this stage and not in a later batch.
        buffers.endBatch(RenderType.debugQuads());
        poseStack.popPose();
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Dome dome,
        float phi, float theta, float green, float alpha) {
        // At phi 0 the ring lies at the dome's base height with full radius. At phi π/2 it shrinks
        // to the top point.
        float horizontal = dome.radius() * Mth.cos(phi);
        consumer.addVertex(matrix,
            (float) (dome.x() + horizontal * Mth.cos(theta)),
            (float) (dome.y() + dome.radius() * Mth.sin(phi)),
            (float) (dome.z() + horizontal * Mth.sin(theta)))
            .setColor(1f, green, 0.25f, alpha);
    }
}
