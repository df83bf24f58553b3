/*
 * Keeps client-side state for two server-sent effects and draws it each frame. Sanctuary payloads
 * add, refresh or remove translucent domes in a concurrent map keyed by payload id, with each
 * dome's expiry stored as an absolute game time. The level-stage handler prunes expired domes,
 * then draws each remaining one as a shimmering hemisphere. Shatter payloads stamp the current
 * game time when the local player is inside the given radius, and the GUI handler draws a flash
 * and crack overlay for SHATTER_TICKS after that stamp. Logging out clears both so nothing carries
 * into the next world.
 */
package org.cyvitix.fate_tensura_addon.client.roland;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.cyvitix.fate_tensura_addon.network.RolandPayloads;
import org.joml.Matrix4f;

@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class RolandClient {

    private RolandClient() {}

    // ---- Sanctuary dome ----
    private record Dome(double x, double y, double z, float radius, long until) {}

    /**
     * Keyed by payload id, so a later payload with the same id replaces or removes that dome.
     */
    private static final Map<Integer, Dome> DOMES = new ConcurrentHashMap<>();

    public static void accept(RolandPayloads.Sanctuary p) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }

        // A non-positive duration removes the dome. Otherwise expiry is absolute: at game time
        // 1000 with ticks 200, the dome lasts until 1200.
        if (p.ticks() <= 0) {
            DOMES.remove(p.id());
        } else {
            DOMES.put(p.id(), new Dome(p.x(), p.y(), p.z(), p.radius(), level.getGameTime() + p.ticks()));
        }
    }

    /**
     * The dome is drawn as SLICES around by STACKS from rim to top, so 48 × 16 = 768 quads per
     * dome.
     */
    private static final int SLICES = 48;
    private static final int STACKS = 16;

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing after translucent blocks lets the dome blend over water and glass that are
        // already drawn.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || DOMES.isEmpty()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        long now = mc.level.getGameTime();
        // Expired domes are pruned here, on the render path, rather than by a tick handler.
        DOMES.values().removeIf(d -> d.until() <= now);

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Shifting by the negative camera position lets vertex() emit plain world coordinates.
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f matrix = pose.last().pose();

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer consumer = buffers.getBuffer(RenderType.debugQuads());

        // Partial ticks are included and the sum is divided by 20, giving smooth time in seconds.
        float time = (now + event.getPartialTick().getGameTimeDeltaPartialTick(false)) / 20f;
        for (Dome dome : DOMES.values()) {
            // The dome fades over its last 30 ticks: 15 ticks left gives 0.5, and 30 or more gives
            // full strength.
            float fade = Mth.clamp((dome.until() - now) / 30f, 0f, 1f);

            for (int stack = 0; stack < STACKS; stack++) {
                // phi runs from 0 at the rim to π/2 at the top, so only the upper hemisphere above
                // the center is built.
                float phi0 = (float) (Math.PI / 2 * stack / STACKS);
                float phi1 = (float) (Math.PI / 2 * (stack + 1) / STACKS);
                // latitude-band shimmer, traveling up the dome
                float shimmer = 0.5f + 0.5f * Mth.sin(time * 2f - stack * 0.5f);

                for (int slice = 0; slice < SLICES; slice++) {
                    float t0 = (float) (2 * Math.PI * slice / SLICES);
                    float t1 = (float) (2 * Math.PI * (slice + 1) / SLICES);
                    // sin(8θ) gives eight bright folds around the circumference that drift slowly
                    // with time.
                    float fold = 0.5f + 0.5f * Mth.sin(t0 * 8 + time * 0.8f);
                    // Alpha ranges from 0.10 to 0.23. The bottom band adds 0.25, for a brighter
                    // rim of up to 0.48 before fading.
                    float alpha = (0.10f + 0.08f * fold + 0.05f * shimmer + (stack == 0 ? 0.25f : 0f)) * fade;
                    // pale facets: white, touched with faint blue/green
                    float g = 0.86f + 0.10f * shimmer;
                    float b = 0.55f + 0.35f * fold;
                    // The four corners go in order around the cell, which gives one quad per call
                    // group for the debugQuads buffer.
                    vertex(consumer, matrix, dome, phi0, t0, g, b, alpha);
                    vertex(consumer, matrix, dome, phi1, t0, g, b, alpha);
                    vertex(consumer, matrix, dome, phi1, t1, g, b, alpha);
                    vertex(consumer, matrix, dome, phi0, t1, g, b, alpha);
                }
            }
        }

        // Flushing here draws the quads while the pushed camera translation is still in effect.
        buffers.endBatch(RenderType.debugQuads());
        pose.popPose();
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Dome dome, float phi, float theta,
                               float g, float b, float alpha) {
        // Spherical to Cartesian: a ring of radius r·cos(phi) at height r·sin(phi), swept around
        // the vertical axis by theta.
        float ring = dome.radius() * Mth.cos(phi);
        consumer.addVertex(matrix,
                (float) (dome.x() + ring * Mth.cos(theta)),
                (float) (dome.y() + dome.radius() * Mth.sin(phi)),
                (float) (dome.z() + ring * Mth.sin(theta)))
                .setColor(1f, g, b, alpha);
    }

    // ---- Dimension break (shattered space over the view) ----
    private static final ResourceLocation CRACKS =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/gui/shattered_space.png");
    private static final int SHATTER_TICKS = 80;
    /**
     * The sentinel is MIN_VALUE / 2 and not MIN_VALUE, so gameTime − shatterAt stays a huge
     * positive value without overflowing. That keeps t above SHATTER_TICKS, and no overlay is
     * drawn.
     */
    private static long shatterAt = Long.MIN_VALUE / 2;

    public static void accept(RolandPayloads.Shatter p) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        // Only players within the payload's radius of its origin see the shatter.
        if (mc.player.position().distanceTo(new Vec3(p.x(), p.y(), p.z())) > p.radius()) {
            return;
        }
        shatterAt = mc.level.getGameTime();
    }

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.options.hideGui) {
            return;
        }
        // t counts ticks since the shatter, including the partial tick, so the animation stays
        // smooth between ticks.
        float t = (mc.level.getGameTime() - shatterAt) + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        if (t < 0 || t > SHATTER_TICKS) {
            return;
        }

        GuiGraphics g = event.getGuiGraphics();
        int w = g.guiWidth();
        int h = g.guiHeight();
        float life = 1f - t / SHATTER_TICKS;

        // brief white flash as space tears
        if (t < 6) {
            // The flash alpha goes into the top byte: 160 at t = 0, 80 at t = 3, and 0 by t = 6,
            // over white RGB.
            g.fill(0, 0, w, h, ((int) ((1f - t / 6f) * 160f) << 24) | 0xFFFFFF);
        }

        // the cracks texture in three tinted passes, jittered apart early
        // on and fading out over the effect's lifetime
        RenderSystem.enableBlend();
        // The offset jolt starts at 4 pixels and falls linearly to 0 by t = 25.
        float jolt = Math.max(0f, 1f - t / 25f) * 4f;
        for (int i = 0; i < 3; i++) {
            float dx = Mth.sin(t * 1.7f + i * 2.1f) * jolt;
            float dy = Mth.cos(t * 1.3f + i * 1.4f) * jolt;
            // Pass 0 is near-white at 0.9 × life. Passes 1 and 2 are tinted toward green and blue
            // at 0.35 × life.
            g.setColor(i == 0 ? 1f : 0.75f, i == 1 ? 1f : 0.80f, 1f, life * (i == 0 ? 0.9f : 0.35f));
            g.blit(CRACKS, (int) dx, (int) dy, 0, 0.0f, 0.0f, w, h, w, h);
        }
        // The tint is reset so that later GUI drawing is not colored or faded.
        g.setColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Both effects are cleared so that no dome or overlay survives into the next world.
        DOMES.clear();
        shatterAt = Long.MIN_VALUE / 2;
    }
}
