/*
 * On the client, draws players who pass shows() as a camera-facing glowing orb with stray END_ROD
 * sparks instead of their model, and hides the local player's first-person hands under the same
 * test. shows() is the one check both event handlers share, so changing it changes both the
 * third-person look and the hand hiding together.
 */
package org.cyvitix.fate_tensura_addon.client.magus;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.cyvitix.fate_tensura_addon.magus.magic.HeavensFeel;
import org.joml.Matrix4f;

/**
 * The preserved soul's body: instead of the player model, the preserved player is shown as a
 * glowing orb of soul at chest height, with occasional sparks around it.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class SoulOrbRenderer {

    private static final ResourceLocation ORB =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/soul_orb.png");

    private SoulOrbRenderer() {}

    /** Whether this player is the preserved soul (Einzbern line, or disembodied by other means). */
    public static boolean shows(Player player) {
        return HeavensFeel.isSoul(player)
                && (HeavensFeel.isEinzbernMagicien(player) || PreservedSoulClientState.isSoul(player));
    }

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        if (!shows(player)) return;
        // Cancelling stops the normal player model; the orb is then drawn into the same pose stack
        // and buffers the event supplies.
        event.setCanceled(true);

        float t = player.tickCount + event.getPartialTick();
        // Time is in ticks plus the partial tick so the pulse moves smoothly between ticks; sin
        // spans -1..1, so pulse stays between 0.43 and 0.67, with a period of about 42 ticks (2π /
        // 0.15).
        float pulse = 0.55F + 0.12F * (float) Math.sin(t * 0.15F);
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Lifts the orb 1.1 blocks above the entity's render origin, and the push/pop pair keeps
        // this offset and the rotation below from leaking into later rendering.
        pose.translate(0, 1.1, 0);
        // Applying the camera orientation turns the flat quads to face the viewer, which makes
        // them billboards.
        pose.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
        MultiBufferSource buffers = event.getMultiBufferSource();
        // two-layer billboard: warm halo under a near-white core
        quad(pose, buffers.getBuffer(RenderType.eyes(ORB)), pulse * 1.8F, 255, 230, 160, 110);
        // Drawn second at the bare pulse size with full alpha, so with pulse 0.55 the core is 0.55
        // wide inside a 0.99-wide halo at alpha 110.
        quad(pose, buffers.getBuffer(RenderType.eyes(ORB)), pulse, 255, 250, 235, 255);
        pose.popPose();

        // A 1-in-12 roll on each render call, so the spark rate follows the frame rate rather than
        // the tick rate.
        if (player.getRandom().nextInt(12) == 0) {
            player.level().addParticle(ParticleTypes.END_ROD,
                    player.getRandomX(0.6), player.getY() + 0.7 + player.getRandom().nextDouble() * 0.8,
                    player.getRandomZ(0.6), 0, 0.02, 0);
        }
    }

    /**
     * A square of side size centred on the current pose origin; the UV corners cover the whole
     * texture, with v 0 on the top edge.
     */
    private static void quad(PoseStack pose, VertexConsumer consumer, float size,
                             int r, int g, int b, int a) {
        Matrix4f m = pose.last().pose();
        float h = size / 2;
        vertex(consumer, pose, m, -h, -h, 0, 1, r, g, b, a);
        vertex(consumer, pose, m,  h, -h, 1, 1, r, g, b, a);
        vertex(consumer, pose, m,  h,  h, 1, 0, r, g, b, a);
        vertex(consumer, pose, m, -h,  h, 0, 0, r, g, b, a);
    }

    private static void vertex(VertexConsumer consumer, PoseStack pose, Matrix4f m,
                               float x, float y, float u, float v, int r, int g, int b, int a) {
        // Full-bright light and no overlay keep the orb from being darkened by world lighting or
        // tinted by the hurt overlay.
        consumer.addVertex(m, x, y, 0).setColor(r, g, b, a).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT).setNormal(pose.last(), 0, 1, 0);
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        // Minecraft.player is null while no world is joined, hence the guard before shows().
        net.minecraft.client.player.LocalPlayer local = Minecraft.getInstance().player;
        if (local != null && shows(local)) {
            event.setCanceled(true);   // a disembodied soul has no hands
        }
    }
}
