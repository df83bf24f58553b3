/*
 * Renders the projectile as camera-facing, full-bright textured quads with no model. Four
 * afterimages are placed behind it along its reversed velocity, each shrinking and fading with
 * distance. Then a core quad pulses with a sine wave, and a smaller inner quad spins around the
 * view axis. The trail and the core sample the right half of the texture, and the inner quad
 * samples the left half.
 */
package org.cyvitix.fate_tensura_addon.client.tohsaka;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.tohsaka.GandrProjectile;
import org.joml.Matrix4f;

/** Billboarded quads only: fading afterimages trailing the projectile, a
 * pulsing core and a spinning inner quad. */
public class GandrRenderer extends EntityRenderer<GandrProjectile> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/gandr.png");

    public GandrRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(GandrProjectile entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        float time = entity.tickCount + partialTick;
        // Reversed motion scaled by 0.35; afterimage k sits k such steps behind the projectile.
        Vec3 back = entity.getDeltaMovement().scale(-0.35);

        // Trailing afterimages — fading, shrinking squares chasing the flight.
        for (int k = 4; k >= 1; k--) {
            pose.pushPose();
            pose.translate(back.x * k, entity.getBbHeight() * 0.5 + back.y * k, back.z * k);
            // Copying the camera rotation makes the quad face the viewer.
            pose.mulPose(entityRenderDispatcher.cameraOrientation());
            quad(pose, buffers.getBuffer(RenderType.entityTranslucentEmissive(TEXTURE)),
                    0.42F - k * 0.07F, 0.5F, 144 - k * 24);
            pose.popPose();
        }

        // The bolt itself: a pulsing core, and a spinning heart inside it.
        pose.pushPose();
        pose.translate(0.0, entity.getBbHeight() * 0.5, 0.0);
        pose.mulPose(entityRenderDispatcher.cameraOrientation());

        float spin = time * 18.0F;
        // The pulse ranges between 0.88 and 1.12, and the scale also applies to the inner quad
        // drawn below.
        float pulse = 1.0F + 0.12F * Mth.sin(time * 1.3F);
        pose.scale(pulse, pulse, pulse);
        quad(pose, buffers.getBuffer(RenderType.entityTranslucentEmissive(TEXTURE)),
                0.7F, 0.5F, 144);

        // Rotation is applied after the core is emitted, so only the inner quad spins, at 18
        // degrees per tick.
        pose.mulPose(Axis.ZP.rotationDegrees(spin));
        quad(pose, buffers.getBuffer(RenderType.entityTranslucentEmissive(TEXTURE)),
                0.38F, 0.0F, 255);

        pose.popPose();

        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    /**
     * s is the half-width, so the quad spans 2s. u0 picks a half of the texture 0.5 wide, and v
     * always covers the full height.
     */
    private static void quad(PoseStack pose, VertexConsumer c, float s, float u0, int alpha) {
        Matrix4f m = pose.last().pose();
        float u1 = u0 + 0.5F;
        vertex(c, m, pose, -s, -s, u0, 1.0F, alpha);
        vertex(c, m, pose,  s, -s, u1, 1.0F, alpha);
        vertex(c, m, pose,  s,  s, u1, 0.0F, alpha);
        vertex(c, m, pose, -s,  s, u0, 0.0F, alpha);
    }

    private static void vertex(VertexConsumer c, Matrix4f m, PoseStack pose, float x, float y, float u, float v, int alpha) {
        // 15728880 is packed full brightness, so world light is ignored; the normal is fixed
        // pointing up.
        c.addVertex(m, x, y, 0.0F)
                .setColor(255, 255, 255, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880)
                .setNormal(pose.last(), 0.0F, 1.0F, 0.0F);
    }

    @Override
    public ResourceLocation getTextureLocation(GandrProjectile entity) {
        return TEXTURE;
    }
}
