/*
 * Provides four entity renderers: GeckoLib renderers for the ballista, the autodefensor and the
 * Utu arrow, plus a plain EntityRenderer that hands portal drawing to BabylonRendererAccess. Each
 * renderer changes one step of the default pipeline. The ballista turns only a head bone and glows
 * while charging, the autodefensor uses a translucent render type, the arrow builds its own pose
 * from interpolated rotation, and the portal skips visibility culling and scales with its
 * openness.
 */
package org.cyvitix.fate_tensura_addon.client.gilgamesh;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.client.enkidu.BabylonRendererAccess;
import org.cyvitix.fate_tensura_addon.entity.gilgamesh.AutodefensorEntity;
import org.cyvitix.fate_tensura_addon.entity.gilgamesh.GatePortalEntity;
import org.cyvitix.fate_tensura_addon.entity.gilgamesh.UrukBallistaEntity;
import org.cyvitix.fate_tensura_addon.entity.gilgamesh.UtuArrowEntity;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renderers for Gilgamesh's projectiles and contraptions.
 */
public final class GilgameshRenderers {

    /**
     * Only a container for the nested renderer classes.
     */
    private GilgameshRenderers() {
    }

    /** The Uruk ballista; its head bone turns to the entity's aim. */
    public static class Ballista extends GeoEntityRenderer<UrukBallistaEntity> {
        public Ballista(EntityRendererProvider.Context context) {
            // Uses an inline model with fixed asset paths, because the head rotation has to be set
            // in setCustomAnimations, which GeckoLib calls while animating each frame.
            super(context, new GeoModel<>() {
                @Override
                public ResourceLocation getModelResource(UrukBallistaEntity b) {
                    return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "geo/entity/uruk_ballista.geo.json");
                }

                @Override
                public ResourceLocation getTextureResource(UrukBallistaEntity b) {
                    return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/uruk_ballista.png");
                }

                @Override
                public ResourceLocation getAnimationResource(UrukBallistaEntity b) {
                    return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "animations/entity/uruk_ballista.animation.json");
                }

                @Override
                public void setCustomAnimations(UrukBallistaEntity b, long id, AnimationState<UrukBallistaEntity> state) {
                    GeoBone head = getAnimationProcessor().getBone("head");
                    if (head != null) {
                        // Converts the aim in degrees to a head yaw in radians. An aim of 0 gives
                        // 180° (π rad) and an aim of 90 gives 90° (about 1.571 rad). When the
                        // model has no "head" bone, nothing is turned.
                        head.setRotY((float) Math.toRadians(180.0 - b.aim()));
                    }
                }
            });
            this.shadowRadius = 0.5f;
        }

        /**
         * Leaving this empty stops the default body yaw from being applied to the pose, so the
         * whole model keeps a fixed orientation and the aim shows only through the head bone.
         */
        @Override
        protected void applyRotations(UrukBallistaEntity b, PoseStack pose, float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
            // No body rotation; only the head bone follows the aim.
        }

        @Override
        public void render(UrukBallistaEntity b, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
            // While charging, the world light value is replaced by full brightness; otherwise the
            // passed light is kept.
            super.render(b, yaw, partialTick, pose, buffers, b.charging() ? LightTexture.FULL_BRIGHT : light);
        }
    }

    /** A floating autodefensor, drawn translucent and full-bright. */
    public static class Autodefensor extends GeoEntityRenderer<AutodefensorEntity> {
        public Autodefensor(EntityRendererProvider.Context context) {
            // DefaultedEntityGeoModel derives the geo, texture and animation locations from the
            // single "autodefensor" name using GeckoLib's default entity folder layout.
            super(context, new DefaultedEntityGeoModel<>(
                    ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "autodefensor")));
            this.shadowRadius = 0;
        }

        @Override
        public RenderType getRenderType(AutodefensorEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
            // A translucent render type blends the texture's alpha instead of drawing it cut out
            // or opaque.
            return RenderType.entityTranslucent(texture);
        }

        @Override
        public void render(AutodefensorEntity e, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
            // The incoming light is ignored, so the autodefensor looks the same in darkness and
            // daylight.
            super.render(e, yaw, partialTick, pose, buffers, LightTexture.FULL_BRIGHT);
        }
    }

    /** The shot arrow, oriented along its flight path. */
    public static class UtuArrow extends GeoEntityRenderer<UtuArrowEntity> {
        public UtuArrow(EntityRendererProvider.Context context) {
            super(context, new DefaultedEntityGeoModel<>(
                    ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "utu_arrow")));
            this.shadowRadius = 0;
        }

        @Override
        protected void applyRotations(UtuArrowEntity arrow, PoseStack pose, float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
            // Interpolates between the previous and current tick's rotation for smooth motion. For
            // example, yRotO 10, yRot 20 and partialTick 0.5 give a yaw of 15.
            float yaw = Mth.lerp(partialTick, arrow.yRotO, arrow.getYRot());
            float pitch = Mth.lerp(partialTick, arrow.xRotO, arrow.getXRot());
            // The pose moves up to the middle of the bounding box before rotating, so the arrow
            // pivots about its centre rather than its base.
            pose.translate(0, arrow.getBbHeight() / 2f, 0);
            pose.mulPose(Axis.YP.rotationDegrees(yaw));
            // Yaw is applied before pitch, so the pitch tilts the arrow within its own heading.
            pose.mulPose(Axis.XP.rotationDegrees(-pitch));
            // Tip the model over so it lies along the flight path.
            pose.mulPose(Axis.XP.rotationDegrees(90));
            // Scaling after the rotations shrinks the model uniformly about the same centre pivot.
            pose.scale(0.7f, 0.7f, 0.7f);
        }

        @Override
        public void render(UtuArrowEntity e, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
            super.render(e, yaw, partialTick, pose, buffers, LightTexture.FULL_BRIGHT);
        }
    }

    /** The Gate of Babylon portal. */
    public static class Portal extends EntityRenderer<GatePortalEntity> {
        public Portal(EntityRendererProvider.Context context) {
            super(context);
        }

        /**
         * Returning true skips the default visibility tests, so the portal is drawn whenever the
         * entity is rendered, even when its bounding box is out of view.
         */
        @Override
        public boolean shouldRender(GatePortalEntity entity, Frustum frustum,
                                    double x, double y, double z) {
            return true;
        }

        @Override
        public void render(GatePortalEntity portal, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
            // The portal's size is multiplied by its openness. With openness 0.5 and size 2 it
            // draws at size 1, and at 0 or below nothing is drawn. The animation time is tickCount
            // plus partialTick, so it advances smoothly between ticks.
            float grow = portal.openness(partialTick);
            if (grow <= 0) return;
            // The pose stack already sits at the entity's position, so the portal is centred at
            // the local origin.
            BabylonRendererAccess.portal(pose, buffers, Vec3.ZERO, portal.facing(),
                    portal.size() * grow, portal.tickCount + partialTick);
        }

        @Override
        public ResourceLocation getTextureLocation(GatePortalEntity entity) {
            // Reports the shared portal texture from BabylonRendererAccess; render does not read
            // this value itself.
            return BabylonRendererAccess.PORTAL;
        }
    }
}
