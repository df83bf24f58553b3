package org.cyvitix.fate_tensura_addon.client.ibaraki;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.cyvitix.fate_tensura_addon.entity.RashoumonArmEntity;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Renders the Rashoumon arm with a single GeckoLib model, oriented to the entity's
 * yaw and pitch each frame and drawn translucent.
 */
public class RashoumonArmRenderer extends GeoEntityRenderer<RashoumonArmEntity> {
    public RashoumonArmRenderer(EntityRendererProvider.Context context) {
        super(context, new DefaultedEntityGeoModel<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "rashoumon_arm")));
        // Glow layer for the model's emissive texture.
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
        // A zero radius means the arm casts no ground shadow.
        this.shadowRadius = 0F;
    }

    // Align the model to the entity's yaw/pitch and centre it mid-height.
    @Override
    protected void applyRotations(RashoumonArmEntity entity, PoseStack pose, float ageInTicks,
                                  float rotationYaw, float partialTick, float nativeScale) {
        // rotLerp wraps across ±180°, so the arm does not spin the long way round between ticks.
        // Pitch stays within ±90°, so a plain lerp is enough.
        float yaw = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        float pitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        // The entity origin is at its feet; lift to the middle of the bounding box.
        pose.translate(0.0D, entity.getBbHeight() / 2.0F, 0.0D);
        // The translate comes before the rotations, so the model pivots about its centre rather
        // than its feet.
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        // Minecraft pitch is positive when looking down, so it is negated here.
        pose.mulPose(Axis.XP.rotationDegrees(-pitch));
    }

    @Override
    public RenderType getRenderType(RashoumonArmEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // The translucent type lets texture alpha blend instead of being cut out.
        return RenderType.entityTranslucent(texture);
    }
}
