package org.cyvitix.fate_tensura_addon.client.magus;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.magus.matou.BladeAberrationEntity;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * The Blade Aberration: its GeckoLib model plus a second pass of the same model on a scrolling
 * ghost-flame texture (energy-swirl render type), scaled a few percent outward so the body reads
 * as wrapped in flame.
 */
public class BladeAberrationRenderer extends GeoEntityRenderer<BladeAberrationEntity> {
    private static final ResourceLocation FLAME = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/ghost_flame.png");

    public BladeAberrationRenderer(EntityRendererProvider.Context context) {
        super(context, new DefaultedEntityGeoModel<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "blade_aberration")));
        // The whole model, flame layer included, is drawn at 1.7 times size.
        withScale(1.7F);
        addRenderLayer(new GeoRenderLayer<BladeAberrationEntity>(this) {
            @Override
            public void render(PoseStack poseStack, BladeAberrationEntity animatable,
                               BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource,
                               VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
                // Uses the entity's own tick count, so each aberration's flame scrolls
                // independently.
                float time = animatable.tickCount + partialTick;
                // The flame texture drifts over time across the model's surface.
                RenderType flame = RenderType.energySwirl(FLAME, time * 0.004F, -time * 0.025F);
                poseStack.pushPose();
                // A slightly larger shell sits outside the base surface; drawn at the same size,
                // the two would z-fight.
                poseStack.scale(1.08F, 1.06F, 1.08F);
                // Growing from the origin at the feet lifts the shell, so it is nudged down to
                // wrap the feet too.
                poseStack.translate(0.0F, -0.04F, 0.0F);
                // Full-bright, white tint at ~80% alpha.
                getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, flame,
                        bufferSource.getBuffer(flame), partialTick, LightTexture.FULL_BRIGHT,
                        OverlayTexture.NO_OVERLAY, 0xCCFFFFFF);
                // Restores the pose so the extra scale and shift do not reach later layers.
                poseStack.popPose();
            }
        });
    }
}
