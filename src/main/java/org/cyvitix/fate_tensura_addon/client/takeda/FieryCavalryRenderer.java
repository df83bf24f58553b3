/*
 * Draws the fiery cavalry as a full-bright horse scaled 1.8 times, with two layers drawn in that
 * same scaled pose. The first is the shared barding layer, using the Kurokumo armor texture. The
 * second is a rider layer that poses a zombie-shaped humanoid model sitting with its arms raised.
 */
package org.cyvitix.fate_tensura_addon.client.takeda;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HorseModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.entity.takeda.FieryCavalryEntity;

/**
 * A full-bright armoured warhorse with a rider layer: a zombie-shaped humanoid model with its own
 * texture, seated on the horse.
 */
public class FieryCavalryRenderer extends MobRenderer<FieryCavalryEntity, EntityModel<FieryCavalryEntity>> {

    /**
     * Both textures come from the path helper in KurokumoRenderer, so they share its namespace and
     * folder.
     */
    private static final ResourceLocation HORSE = KurokumoRenderer.tex("fiery_cavalry");
    private static final ResourceLocation RIDER = KurokumoRenderer.tex("fiery_rider");

    public FieryCavalryRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new HorseModel<>(ctx.bakeLayer(ModelLayers.HORSE)), 1.0F);
        addLayer(new KurokumoRenderer.Barding<>(this, new HorseModel<>(ctx.bakeLayer(ModelLayers.HORSE_ARMOR)),
                KurokumoRenderer.tex("kurokumo_armor")));
        addLayer(new Rider(this, new HumanoidModel<>(ctx.bakeLayer(ModelLayers.ZOMBIE))));
    }

    @Override
    public ResourceLocation getTextureLocation(FieryCavalryEntity entity) {
        return HORSE;
    }

    @Override
    protected void scale(FieryCavalryEntity entity, PoseStack poseStack, float partialTicks) {
        poseStack.scale(1.8F, 1.8F, 1.8F);
    }

    /**
     * Block light 15 at every position makes the body full-bright whatever the surroundings.
     */
    @Override
    protected int getBlockLightLevel(FieryCavalryEntity entity, BlockPos pos) {
        return 15;
    }

    static class Rider extends RenderLayer<FieryCavalryEntity, EntityModel<FieryCavalryEntity>> {
        private final HumanoidModel<FieryCavalryEntity> rider;

        Rider(RenderLayerParent<FieryCavalryEntity, EntityModel<FieryCavalryEntity>> parent,
              HumanoidModel<FieryCavalryEntity> rider) {
            super(parent);
            this.rider = rider;
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffers, int light, FieryCavalryEntity entity,
                           float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            // riding puts the legs in the seated pose. setupAnim runs with zero swing and zero
            // head angles, so only the age-driven idle motion applies.
            rider.riding = true;
            rider.setupAnim(entity, 0, 0, ageInTicks, 0, 0);
            // These are set after setupAnim, which would otherwise overwrite them: the right arm
            // is raised about 149 degrees and the left is tilted forward about 34.
            rider.rightArm.xRot = -2.6F;
            rider.leftArm.xRot = -0.6F;
            pose.pushPose();
            // The offset is in the horse model's space, so the 1.8 scale applied earlier scales it
            // too.
            pose.translate(0, -0.95F, 0.1F); // seated on the horse's back
            // NO_OVERLAY keeps the rider free of the hurt flash that the horse body can show.
            rider.renderToBuffer(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(RIDER)),
                    light, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
    }
}
