package org.cyvitix.fate_tensura_addon.client.nobukatsu;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.entity.nobukatsu.DemonSkeletonEntity;

/**
 * Draws the demon skeleton of Billionfold: the {@link DemonSkeletonModel} scaled up to the entity's
 * six-block height, turned to the entity's facing, and animated from its age and swing countdown.
 */
public class DemonSkeletonRenderer extends EntityRenderer<DemonSkeletonEntity> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/demon_skeleton.png");

    /**
     * The halo of rays reaches 38 pixels around its hub at y 6, so the model runs from y -32 to
     * y 44, 76 pixels; at 1.25 times that is about 5.9 blocks, the height of the entity's box.
     */
    private static final float SCALE = 1.25F;
    /** Model y of the lowest tip of the halo, the lowest point of the model. */
    private static final float LOWEST = 44.0F;

    private final DemonSkeletonModel model;

    public DemonSkeletonRenderer(EntityRendererProvider.Context context) {
        super(context);
        // NobukatsuClient registers the layer definition, so the bake finds it.
        this.model = new DemonSkeletonModel(context.bakeLayer(DemonSkeletonModel.LAYER));
        // The skeleton hovers behind its owner with no feet on the ground, so it casts no shadow.
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(DemonSkeletonEntity entity, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        pose.pushPose();
        // Lifts the torso origin so the lowest tip of the halo sits at the entity's feet.
        pose.translate(0.0, LOWEST / 16.0 * SCALE, 0.0);
        // Turns the model, whose face is at -Z, to the entity's facing, as the vanilla living
        // renderer does.
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - entityYaw));
        // Model space has y pointing down; the flip puts it upright.
        pose.scale(-SCALE, -SCALE, SCALE);
        // The partial tick rides on the age, which the model uses both for its idle sway and to
        // smooth the swing between ticks.
        this.model.setupAnim(entity, 0.0F, 0.0F, entity.tickCount + partialTick, 0.0F, 0.0F);
        this.model.renderToBuffer(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)), light,
                OverlayTexture.NO_OVERLAY);
        pose.popPose();
        super.render(entity, entityYaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(DemonSkeletonEntity entity) {
        return TEXTURE;
    }
}
