package org.cyvitix.fate_tensura_addon.client.medb;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.cyvitix.fate_tensura_addon.entity.medb.BloodSoldierEntity;

/**
 * Renders a Blood Soldier as a zombie-shaped humanoid with self-luminous eyes.
 * While emerging it rises out of a blood pool on the ground.
 */
public class BloodSoldierRenderer extends HumanoidMobRenderer<BloodSoldierEntity, HumanoidModel<BloodSoldierEntity>> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/blood_soldier.png");
    /** Unlit glowing-eyes texture, drawn over fullbright. */
    private static final RenderType EYES =
            RenderType.eyes(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/blood_soldier_eyes.png"));
    /** Translucent blood pool laid flat at the feet. */
    private static final RenderType POOL =
            RenderType.entityTranslucent(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/blood_pool.png"));
    /** Pool half-size before the entity's scale. */
    private static final float POOL_RADIUS = 1.3f;
    /** Ticks the pool takes to fade out once the body has fully risen. */
    private static final int POOL_FADE = 40;

    public BloodSoldierRenderer(EntityRendererProvider.Context context) {
        // Reuses the vanilla zombie model layer; 0.5 is the shadow radius.
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.ZOMBIE)), 0.5f);
        this.addLayer(new EyesLayer<>(this) {
            @Override
            public RenderType renderType() {
                return EYES;
            }
        });
    }

    @Override
    public void render(BloodSoldierEntity entity, float yaw, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int light) {
        int emerge = entity.emergeAt();
        // A non-positive emergeAt means no emergence; this also keeps line 192 from dividing by
        // zero.
        if (emerge <= 0) {
            super.render(entity, yaw, partialTicks, poseStack, buffer, light);
            return;
        }
        float age = entity.tickCount + partialTicks;
        // The rise lasts 30 ticks, so the pool starts fading at emerge+30 and is gone by
        // emerge+70.
        float fade = age - emerge - 30f; // >0 once the rise has finished
        // The square root makes the pool grow fast at first. For example, emerge 20 and age 5 give
        // sqrt(0.25) = 0.5 of full size.
        float grow = age < emerge ? Mth.sqrt(age / (float) emerge) : 1f;
        // For example, fade 20 gives alpha 0.5. Once fade reaches 40, alpha is at most 0 and the
        // pool is skipped.
        float poolAlpha = fade > 0 ? 1f - fade / (float) POOL_FADE : 1f;
        // The pool grows until the body starts to emerge and fades out after
        // the body has fully risen.
        if (poolAlpha > 0f) {
            pool(entity, poseStack, buffer, light, (POOL_RADIUS * grow) * entity.getScale(), poolAlpha);
        }
        if (age < emerge) {
            return; // the body stays buried until it starts to emerge
        }
        // Ease-out rise out of the ground over 30 ticks, tilted forward at first.
        float tt = Math.min(1f, (age - emerge) / 30f);
        // Ease-out curve: tt 0.5 gives 0.75, so most of the rise happens early.
        float ease = 1f - (1f - tt) * (1f - tt);
        poseStack.pushPose();
        // Starts one full hitbox height below ground and ends at 0 offset.
        poseStack.translate(0, -(1f - ease) * entity.getBbHeight(), 0);
        // Undoes body yaw, tilts on X, then reapplies yaw, so the tilt follows the body's facing
        // rather than the world X axis.
        poseStack.mulPose(Axis.YP.rotationDegrees(-Mth.rotLerp(partialTicks, entity.yBodyRotO, entity.yBodyRot)));
        poseStack.mulPose(Axis.XP.rotationDegrees((1f - ease) * 35f)); // dragged forward
        poseStack.mulPose(Axis.YP.rotationDegrees(Mth.rotLerp(partialTicks, entity.yBodyRotO, entity.yBodyRot)));
        super.render(entity, yaw, partialTicks, poseStack, buffer, light);
        poseStack.popPose();
    }

    /** A flat ground disc at the entity's feet. */
    private static void pool(BloodSoldierEntity entity, PoseStack poseStack, MultiBufferSource buffer,
            int light, float r, float alpha) {
        poseStack.pushPose();
        // The small lift stops the disc z-fighting with the ground surface.
        poseStack.translate(0, 0.02, 0);
        // Derived from the entity id, so the angle stays fixed across frames yet differs between
        // soldiers.
        poseStack.mulPose(Axis.YP.rotationDegrees(entity.getId() * 47 % 360)); // per-entity spin
        PoseStack.Pose pose = poseStack.last();
        VertexConsumer vc = buffer.getBuffer(POOL);
        // Alpha is clamped to 0..1 before mapping to 0..255.
        int a = (int) (Mth.clamp(alpha, 0f, 1f) * 255f);
        // Four corners in winding order with UVs spanning the full texture; the normal points
        // straight up.
        vertex(vc, pose, -r, -r, 0, 0, a, light);
        vertex(vc, pose, -r, r, 0, 1, a, light);
        vertex(vc, pose, r, r, 1, 1, a, light);
        vertex(vc, pose, r, -r, 1, 0, a, light);
        poseStack.popPose();
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, float x, float z, float u, float v,
            int a, int light) {
        vc.addVertex(pose.pose(), x, 0f, z).setColor(255, 255, 255, a).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, 0f, 1f, 0f);
    }

    /** Hide the name tag while emerging. */
    @Override
    protected boolean shouldShowName(BloodSoldierEntity entity) {
        // The tag shows only once emergence ends and the usual name-tag rules also allow it.
        return !entity.isEmerging() && super.shouldShowName(entity);
    }

    @Override
    public ResourceLocation getTextureLocation(BloodSoldierEntity entity) {
        return TEXTURE;
    }
}
