package org.cyvitix.fate_tensura_addon.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.KazikliBeyBloodBeamEntity;
import org.joml.Matrix4f;

/**
 * Renderiza el Blood Beam como un rayo tipo beacon de dos capas (halo ancho translucido +
 * nucleo fino), en rojo sangre.
 *
 * <p>El rayo va desde el origen de la entidad hasta {@link KazikliBeyBloodBeamEntity#getLocalEnd()},
 * en espacio local.
 */

public class KazikliBeyBloodBeamRenderer extends EntityRenderer<KazikliBeyBloodBeamEntity> {
    private static final ResourceLocation BEAM_TEXTURE = BeaconRenderer.BEAM_LOCATION;
    /**
     * Faces per prism. Each face emits 8 vertices, so 12 sides give 96 per ray and 192 per beam
     * with both layers.
     */
    private static final int SIDES = 12;

    public KazikliBeyBloodBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(KazikliBeyBloodBeamEntity entity) {
        return BEAM_TEXTURE;
    }

    @Override
    public void render(KazikliBeyBloodBeamEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        Vec3 localEnd = entity.getLocalEnd();
        float visualSize = entity.getVisualSize();
        poseStack.pushPose();
        // Halo ancho y translucido, luego nucleo fino y casi opaco. Colores fijos en rojo sangre.
        renderRay(entity, poseStack, bufferSource, localEnd, packedLight, visualSize * 1.7f, 160, 10, 10, 55, true);
        renderRay(entity, poseStack, bufferSource, localEnd, packedLight, visualSize * 0.7f, 255, 40, 30, 230, false);
        poseStack.popPose();
    }

    // Un rayo: prisma de SIDES caras con el grosor y color dados; V recorre la longitud
    // con un desplazamiento que avanza con los ticks.
    private void renderRay(KazikliBeyBloodBeamEntity entity, PoseStack poseStack, MultiBufferSource bufferSource,
                            Vec3 localEnd, int packedLight, float thickness, int r, int g, int b, int a, boolean glowing) {
        float ex = (float) localEnd.x;
        float ey = (float) localEnd.y;
        float ez = (float) localEnd.z;
        float horizontal = Mth.sqrt(ex * ex + ez * ez);
        float dist = Mth.sqrt(ex * ex + ey * ey + ez * ez);
        // A near-zero length has no direction to rotate toward and would give empty faces, so
        // nothing is drawn.
        if (dist < 0.001f) return;

        poseStack.pushPose();
        // Girar para que el eje del prisma (Z) apunte al punto final en espacio local
        poseStack.mulPose(Axis.YP.rotation((float) -Math.atan2(ez, ex) - Mth.HALF_PI));
        poseStack.mulPose(Axis.XP.rotation((float) -Math.atan2(horizontal, ey) - Mth.HALF_PI));

        VertexConsumer buffer = bufferSource.getBuffer(RenderType.beaconBeam(BEAM_TEXTURE, glowing));
        PoseStack.Pose pose = poseStack.last();
        Matrix4f matrix = pose.pose();

        // Shifts V by 0.02 per tick, which is 0.4 per second at 20 ticks per second.
        float texOffset = -entity.tickCount * 0.02f; // desplazamiento de la textura con el tiempo
        // One texture repeat per 32 blocks of length; a 16-block ray spans 0.5 in V above the
        // offset.
        float vTop = dist / 32.0f + texOffset;       // V al final del rayo

        for (int side = 0; side < SIDES; side++) {
            // Each side covers 1/SIDES of a turn, 30 degrees with 12 sides.
            float angle1 = (side / (float) SIDES) * Mth.TWO_PI;
            float angle2 = ((side + 1) / (float) SIDES) * Mth.TWO_PI;
            float x1 = Mth.sin(angle1) * thickness, y1 = Mth.cos(angle1) * thickness;
            float x2 = Mth.sin(angle2) * thickness, y2 = Mth.cos(angle2) * thickness;
            // U runs once around the prism, from 0 to 1.
            float u1 = side / (float) SIDES, u2 = (side + 1) / (float) SIDES;

            // Cara exterior e interior de cada lado
            addVertex(buffer, matrix, pose, x1, y1, 0, u1, texOffset, r, g, b, a);
            addVertex(buffer, matrix, pose, x1, y1, dist, u1, vTop, r, g, b, a);
            addVertex(buffer, matrix, pose, x2, y2, dist, u2, vTop, r, g, b, a);
            addVertex(buffer, matrix, pose, x2, y2, 0, u2, texOffset, r, g, b, a);

            // The same quad with reversed winding, so the face is visible from inside as well as
            // outside.
            addVertex(buffer, matrix, pose, x1, y1, 0, u1, texOffset, r, g, b, a);
            addVertex(buffer, matrix, pose, x2, y2, 0, u2, texOffset, r, g, b, a);
            addVertex(buffer, matrix, pose, x2, y2, dist, u2, vTop, r, g, b, a);
            addVertex(buffer, matrix, pose, x1, y1, dist, u1, vTop, r, g, b, a);
        }
        poseStack.popPose();
    }

    private void addVertex(VertexConsumer consumer, Matrix4f matrix, PoseStack.Pose pose,
                           float x, float y, float z, float u, float v, int r, int g, int b, int a) {
        // 15728880 is full block and sky light packed together, so the beam is never darkened by
        // surroundings.
        consumer.addVertex(matrix, x, y, z).setColor(r, g, b, a).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880)
                .setNormal(pose, 0, 1, 0);
    }

    @Override
    protected float getShadowRadius(KazikliBeyBloodBeamEntity entity) {
        // Zero radius: the beam casts no ground shadow.
        return 0.0f;
    }
}
