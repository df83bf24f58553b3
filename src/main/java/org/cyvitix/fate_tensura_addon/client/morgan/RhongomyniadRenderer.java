/*
 * GeckoLib renderer for RhongomyniadSpearEntity, with a fixed model and animation and a texture
 * that switches on the entity's gold() flag. Drawing is skipped entirely while shown() is false,
 * both in the culling check and in render. Instead of using the yaw it is given, the model is
 * oriented along the entity's dir() vector and scaled by its scale(). It always renders at full
 * brightness and adds an auto-glowing layer.
 */
package org.cyvitix.fate_tensura_addon.client.morgan;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.morgan.RhongomyniadSpearEntity;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class RhongomyniadRenderer extends GeoEntityRenderer<RhongomyniadSpearEntity> {
    private static final ResourceLocation TEX =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/rhongomyniad.png");
    private static final ResourceLocation GOLD =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/rhongomyniad_gold.png");

    public RhongomyniadRenderer(EntityRendererProvider.Context context) {
        // An inline model that returns the same geometry and animation for every spear and only
        // changes the texture.
        super(context, new GeoModel<>() {
            private final ResourceLocation geo =
                    ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "geo/entity/rhongomyniad.geo.json");
            private final ResourceLocation anim =
                    ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "animations/entity/rhongomyniad.animation.json");

            @Override
            public ResourceLocation getModelResource(RhongomyniadSpearEntity animatable) {
                return geo;
            }

            @Override
            public ResourceLocation getTextureResource(RhongomyniadSpearEntity animatable) {
                return animatable.gold() ? GOLD : TEX;
            }

            @Override
            public ResourceLocation getAnimationResource(RhongomyniadSpearEntity animatable) {
                return anim;
            }
        });

        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
        // No ground shadow is drawn under the spear.
        this.shadowRadius = 0.0F;
    }

    @Override
    public boolean shouldRender(RhongomyniadSpearEntity spear, Frustum frustum, double x, double y, double z) {
        // A hidden spear fails before the frustum test is reached.
        return spear.shown() && super.shouldRender(spear, frustum, x, y, z);
    }

    @Override
    public void render(RhongomyniadSpearEntity spear, float yaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        if (!spear.shown()) return;
        // Ignores the supplied world light and always draws at full brightness.
        super.render(spear, yaw, partialTick, pose, buffers, LightTexture.FULL_BRIGHT);
    }

    @Override
    protected void applyRotations(RhongomyniadSpearEntity spear, PoseStack pose,
                                  float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
        Vec3 d = spear.dir();
        // Yaw from atan2(x, z) turns the model toward the horizontal part of dir().
        pose.mulPose(Axis.YP.rotation((float) Math.atan2(d.x, d.z)));
        // Pitch is the angle between dir() and straight up, so a horizontal direction gives π/2;
        // the clamp keeps acos defined when y drifts slightly past ±1.
        pose.mulPose(Axis.XP.rotation((float) Math.acos(Math.max(-1, Math.min(1, d.y)))));
        float s = spear.scale();
        pose.scale(s, s, s);
    }

    @Override
    public ResourceLocation getTextureLocation(RhongomyniadSpearEntity spear) {
        // Makes the same gold() choice as the model's getTextureResource.
        return spear.gold() ? GOLD : TEX;
    }
}
