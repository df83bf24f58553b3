package org.cyvitix.fate_tensura_addon.client.padoru;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.padoru.PadoruEntity;

/**
 * Renders the Servant Padoru as a player-shaped entity.
 *
 * It reuses the slim player model ({@link PadoruModel}) with its own texture, draws the
 * {@link PadoruGear} costume on top, and is scaled down to {@link #SCALE}.
 */
public class PadoruRenderer extends HumanoidMobRenderer<PadoruEntity, PadoruModel<PadoruEntity>> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/padoru.png");

    /**
     * Render scale, applied via PoseStack in {@link #scale}.
     */
    public static final float SCALE = 0.68f;

    public PadoruRenderer(EntityRendererProvider.Context context) {
        // Slim player layer as the body; 0.30 is the shadow radius.
        super(context, new PadoruModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM)), 0.30f);
        final PadoruGear gear = new PadoruGear(context.bakeLayer(PadoruGear.LAYER));
        // Costume gear drawn over the body model.
        this.addLayer(new RenderLayer<>(this) {
            @Override
            public void render(PoseStack pose, MultiBufferSource buffers,
                    int light, PadoruEntity entity, float limbSwing, float limbSwingAmount,
                    float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
                // The parent model is cast to PlayerModel, so the body model passed to super must
                // be one.
                gear.render((PlayerModel) getParentModel(), pose,
                        buffers.getBuffer(RenderType.entityCutoutNoCull(PadoruGear.TEXTURE)),
                        light, LivingEntityRenderer.getOverlayCoords(entity, 0f));
            }
        });
    }

    @Override
    public Vec3 getRenderOffset(PadoruEntity entity, float partialTick) {
        // Checks only the block at the entity's own position.
        if (entity.level().getBlockState(entity.blockPosition()).getBlock()
                instanceof SnowLayerBlock) {
            // Lift the model above a snow layer.
            return new Vec3(0, 0.125, 0);
        }
        return super.getRenderOffset(entity, partialTick);
    }

    @Override
    protected void scale(PadoruEntity entity, PoseStack pose, float partialTick) {
        // Uniform on all three axes, so proportions stay those of the player model.
        pose.scale(SCALE, SCALE, SCALE);
    }

    @Override
    public ResourceLocation getTextureLocation(PadoruEntity entity) {
        return TEXTURE;
    }
}
