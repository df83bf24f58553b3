package org.cyvitix.fate_tensura_addon.client.nobunaga;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.entity.BurningSkeletonEntity;

/**
 * Draws a burning skeleton gripping its victim: the vanilla skeleton body, posed in code, with its
 * arms lifting from its sides to the victim's legs while it rises out of the ground, then holding
 * on with a clutching tremble. The flames over it come from the entity's fire animation.
 */
public class BurningSkeletonRenderer extends EntityRenderer<BurningSkeletonEntity> {

    /** Reuses the vanilla skeleton texture from the minecraft namespace. */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/entity/skeleton/skeleton.png");

    /**
     * Arm pitch once the grip is taken: raised forward and up past level, toward the legs of a
     * victim standing above and beside the half-buried skeleton.
     */
    private static final float GRIP_PITCH = -2.4F;

    /**
     * The entity is not a living entity, so the model is never set up from it; render poses every
     * part itself each frame.
     */
    private final HumanoidModel<LivingEntity> model;

    public BurningSkeletonRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new HumanoidModel<>(context.bakeLayer(ModelLayers.SKELETON));
        // Mostly underground, so no shadow.
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(BurningSkeletonEntity entity, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        float age = entity.tickCount + partialTick;
        // 0 at spawn, 1 once the rise is over; the arms come up as the body does.
        float rise = Mth.clamp(age / BurningSkeletonEntity.RISE_TICKS, 0.0F, 1.0F);
        // A quick, small shake of the hands once they hold on.
        float tremble = Mth.sin(age * 1.7F) * 0.05F * rise;

        // The model is owned by this renderer alone, but every part is still set each frame so no
        // pose is left over from the previous skeleton drawn.
        this.model.setAllVisible(true);
        this.model.young = false;
        this.model.crouching = false;
        this.model.riding = false;
        // Looks up at the victim.
        this.model.head.xRot = -0.45F * rise;
        this.model.head.yRot = 0.0F;
        this.model.hat.copyFrom(this.model.head);
        this.model.body.xRot = -0.1F * rise;
        this.model.rightArm.xRot = GRIP_PITCH * rise + tremble;
        this.model.leftArm.xRot = GRIP_PITCH * rise - tremble;
        // The arms close inward a little, as if around the legs.
        this.model.rightArm.yRot = -0.2F * rise;
        this.model.leftArm.yRot = 0.2F * rise;
        this.model.rightArm.zRot = 0.0F;
        this.model.leftArm.zRot = 0.0F;
        // The legs stay buried and straight.
        this.model.rightLeg.xRot = this.model.leftLeg.xRot = 0.0F;
        this.model.rightLeg.yRot = this.model.leftLeg.yRot = 0.0F;
        this.model.rightLeg.zRot = this.model.leftLeg.zRot = 0.0F;

        pose.pushPose();
        // Turn the body to the entity's yaw, which the server keeps facing the victim.
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - entityYaw));
        // Model space has y pointing down. The flip and the shift put the model's feet at the
        // entity position, as the vanilla living-entity renderer does.
        pose.scale(-1.0F, -1.0F, 1.0F);
        pose.translate(0.0F, -1.501F, 0.0F);
        // Full bright: the skeleton is lit by its own flames.
        this.model.renderToBuffer(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)),
                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        pose.popPose();
        super.render(entity, entityYaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(BurningSkeletonEntity entity) {
        return TEXTURE;
    }
}
