/*
 * Draws the Phoenix from fixed GeckoLib geometry, texture and animation paths. The default
 * rotation hook is emptied and render turns the pose itself by the interpolated yaw and pitch,
 * then scales by SCALE and draws at full brightness whatever the world light. Push and pop keep
 * these transforms local to this bird.
 */
package org.cyvitix.fate_tensura_addon.client.chacha;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.cyvitix.fate_tensura_addon.entity.chacha.PhoenixEntity;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** The Phoenix mount: drawn oversized and full-bright, turned to follow its yaw and pitch. */
public class PhoenixRenderer extends GeoEntityRenderer<PhoenixEntity> {
    /**
     * Uniform size multiplier applied inside render to the drawn model only.
     */
    public static final float SCALE = 2f;

    public PhoenixRenderer(EntityRendererProvider.Context context) {
        super(context, new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(PhoenixEntity bird) {
                return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "geo/entity/phoenix.geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(PhoenixEntity bird) {
                return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/phoenix.png");
            }

            @Override
            public ResourceLocation getAnimationResource(PhoenixEntity bird) {
                return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "animations/entity/phoenix.animation.json");
            }
        });
        // No shadow is cast under the bird.
        this.shadowRadius = 0f;
    }

    // rotation is applied in render instead
    @Override
    protected void applyRotations(PhoenixEntity animatable, com.mojang.blaze3d.vertex.PoseStack poseStack,
                                  float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
    }

    /**
     * Called every frame with partialTick between ticks; the pose changes are pushed first so they
     * are undone at the end.
     */
    @Override
    public void render(PhoenixEntity bird, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        pose.pushPose();
        // rotLerp interpolates across the wrap point, e.g. yRotO 350 and yRot 10 at partialTick
        // 0.5 give 0 rather than 180; subtracting from 180 turns the model to face the bird's
        // heading.
        pose.mulPose(Axis.YP.rotationDegrees(180 - Mth.rotLerp(partialTick, bird.yRotO, bird.getYRot())));
        // Applied after yaw, so the pitch tilts about the bird's own sideways axis.
        pose.mulPose(Axis.XP.rotationDegrees(-Mth.lerp(partialTick, bird.xRotO, bird.getXRot())));
        pose.scale(SCALE, SCALE, SCALE);
        // Yaw 0 is passed because the turn is already in the pose and applyRotations does nothing,
        // and the given light is replaced by full brightness.
        super.render(bird, 0, partialTick, pose, buffers, LightTexture.FULL_BRIGHT);
        pose.popPose();
    }

}
