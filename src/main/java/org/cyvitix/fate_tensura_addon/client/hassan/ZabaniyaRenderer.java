/*
 * Renders each projectile with a GeckoLib model shaped as an arm that reaches from a point beside
 * its owner to the projectile. Every frame, applyRotations measures the shoulder-to-hand vector,
 * turns the pose stack along it and stores the stretch in the armLength field. renderRecursively
 * then reads that field for the bone named "arm". The field is shared renderer state, so the scale
 * depends on applyRotations running before that frame's bones are drawn.
 */
package org.cyvitix.fate_tensura_addon.client.hassan;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.ZabaniyaProjectile;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Draws the Zabaniya arm pointing from the owner's shoulder to the projectile, with the arm
 * bone stretched along Z to cover the distance.
 */
public class ZabaniyaRenderer extends GeoEntityRenderer<ZabaniyaProjectile> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/zabaniya.png");
    /** Z scale of the arm bone, updated from the shoulder-to-hand distance. */
    private float armLength = 1.0F;

    public ZabaniyaRenderer(EntityRendererProvider.Context context) {
        // The same geometry, texture and animation files serve every projectile instance.
        super(context, new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(ZabaniyaProjectile animatable) {
                return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "geo/entity/zabaniya.geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(ZabaniyaProjectile animatable) {
                return TEXTURE;
            }

            @Override
            public ResourceLocation getAnimationResource(ZabaniyaProjectile animatable) {
                return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "animations/entity/zabaniya.animation.json");
            }
        });
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
        // A zero radius means no shadow is drawn under the arm.
        this.shadowRadius = 0.0F;
    }

    /**
     * With an owner, the point sits 0.35 blocks along the axis (-cos yaw, -sin yaw) at three
     * quarters of the owner's height, using the interpolated yaw. For example, yaw 0 gives an
     * offset of (-0.35, 0.75h, 0). Without an owner, it falls back to 2 blocks behind the
     * projectile, opposite its motion.
     */
    private static Vec3 shoulder(ZabaniyaProjectile arm, float partialTick) {
        Entity owner = arm.getOwner();
        if (owner == null) {
            return arm.getPosition(partialTick).subtract(arm.getDeltaMovement().normalize().scale(2.0));
        }
        float yaw = Mth.lerp(partialTick, owner.yRotO, owner.getYRot()) * Mth.DEG_TO_RAD;
        return owner.getPosition(partialTick).add(-Mth.cos(yaw) * 0.35, owner.getBbHeight() * 0.75, -Mth.sin(yaw) * 0.35);
    }

    @Override
    protected void applyRotations(ZabaniyaProjectile arm, PoseStack poseStack, float ageInTicks,
                                  float rotationYaw, float partialTick, float nativeScale) {
        Vec3 hand = arm.getPosition(partialTick).add(0, 0.25, 0);
        Vec3 dir = hand.subtract(shoulder(arm, partialTick));
        double length = dir.length();
        // For example, a length of 3.3 gives a scale of 3.0, and a length of 0.4 gives 0.2.
        armLength = (float) Math.max(0.2, length - 0.3); // slightly short of the hand, never below 0.2
        // The scale is still stored, but a near-zero vector cannot be normalised, so no rotation
        // is applied.
        if (length < 1.0e-4) return;
        dir = dir.scale(1 / length);
        // Rotations pivot 0.25 up, the same lift applied to the hand point.
        poseStack.translate(0, 0.25, 0);
        // Yaw swings the model's +Z toward the target horizontally; pitch then tilts it, for
        // example dir.y = 1 gives -π/2 about X. The clamp keeps asin in its domain despite
        // rounding.
        poseStack.mulPose(Axis.YP.rotation((float) Math.atan2(dir.x, dir.z)));
        poseStack.mulPose(Axis.XP.rotation((float) -Math.asin(Mth.clamp(dir.y, -1, 1))));
        poseStack.translate(0, -0.25, 0);
    }

    @Override
    public void renderRecursively(PoseStack poseStack, ZabaniyaProjectile arm, GeoBone bone, RenderType renderType,
                                  MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                                  float partialTick, int packedLight, int packedOverlay, int colour) {
        // Only the bone named "arm" is stretched; the other bones keep their own scale.
        if (bone.getName().equals("arm")) bone.setScaleZ(armLength);
        super.renderRecursively(poseStack, arm, bone, renderType, bufferSource, buffer, isReRender,
                partialTick, packedLight, packedOverlay, colour);
    }

    @Override
    public RenderType getRenderType(ZabaniyaProjectile animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // The same translucent emissive type is used regardless of bufferSource or partialTick.
        return RenderType.entityTranslucentEmissive(texture);
    }
}
