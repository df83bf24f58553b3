/*
 * Draws two client effects at full brightness and outside frustum culling. The first is a field: a
 * textured disc at the entity's radius, four expanding ripple rings, and twelve gold chains that
 * rise one after another, each with a ripple at its foot and a crossed-quad spearhead on top. The
 * second is a projectile: a GeckoLib model aimed along its velocity, a chain trail linked back
 * through its recorded path, and a camera-facing spinning flare while in phase 1. The field's
 * layout is rebuilt every frame from a random source seeded by the entity id, so positions stay
 * fixed while heights and alphas follow age. Discs, chains and vertices come from BabylonRenderers
 * helpers.
 */
package org.cyvitix.fate_tensura_addon.client.enkidu;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Iterator;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.enkidu.EnumaElishFieldEntity;
import org.cyvitix.fate_tensura_addon.entity.enkidu.EnumaElishLanceEntity;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renderers: the Golden Sea field (a glowing ocean plane with
 * geometrically-ordered spears rising) and the spear-lance projectile.
 */
public final class EnumaElishRenderers {
    private EnumaElishRenderers() {}

    private static final ResourceLocation SEA = BabylonRenderers.tex("golden_sea");
    private static final ResourceLocation FLARE = BabylonRenderers.tex("star_flare");
    private static final ResourceLocation TIP = BabylonRenderers.tex("spear_tip");
    /**
     * Number of rising spears drawn by Field.render; each one takes exactly four values from the
     * seeded random source, whether or not it is then skipped.
     */
    private static final int CHAINS = 12;

    public static class Field extends EntityRenderer<EnumaElishFieldEntity> {
        public Field(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void render(EnumaElishFieldEntity field, float yaw, float pt, PoseStack pose,
                MultiBufferSource buffers, int packedLight) {
            // Age in fractional ticks since spawn, so every animation below moves smoothly between
            // ticks.
            float age = field.tickCount + pt;
            float radius = field.radius();
            // On impact the field holds full size, then fades out.
            float formation = field.impact() ? Mth.clamp((60.0F - age) / 15.0F, 0.0F, 1.0F) : 1.0F;
            // Returning before pushPose leaves the pose stack balanced when nothing is drawn.
            if (formation <= 0.0F) return;
            pose.pushPose();
            // Lifts every layer slightly above the entity origin; the single pop at the end of
            // render undoes it.
            pose.translate(0.0, 0.06, 0.0);
            // Golden sea surface: a large rotating disc for the gilded
            // water, plus thin ripple rings expanding outward.
            BabylonRenderers.disc(pose, buffers, SEA, radius, age * 0.6F, 0.0F,
                    255, 255, 255, (int) (235.0F * formation));
            // Four rings a quarter cycle apart, each sweeping outward in about 33 ticks; at age 10
            // ring 1 has phase 0.55, so it sits at 0.645 of the radius with alpha 230 × 0.45 ≈
            // 103.
            for (int i = 0; i < 4; i++) {
                float phase = ((age * 0.03F) + i / 4.0F) % 1.0F;
                BabylonRenderers.disc(pose, buffers, BabylonRenderers.RIPPLE,
                        radius * (0.15F + 0.9F * phase), 0.0F, 0.01F + i * 0.003F,
                        130, 255, 90, (int) (230.0F * (1.0F - phase) * formation));
            }

            // Spears rising one after another at fixed random
            // azimuths/radii (deterministic by entity id).
            RandomSource random = RandomSource.create(field.getId() * 31L);
            float maxRadius = field.impact() ? 9.0F : 10.0F;
            for (int i = 0; i < CHAINS; i++) {
                double angle = random.nextDouble() * Math.PI * 2.0;
                // Spears land between 20% and 95% of maxRadius from the centre, for example 2 to
                // 9.5 blocks before impact.
                double dist = (0.2 + 0.75 * random.nextDouble()) * maxRadius;
                // Spear i starts 2.5·i ticks after spawn plus up to 3 ticks of jitter, then grows
                // 0.9 blocks per tick up to a random cap of 10 to 16 blocks; spear 4 starts
                // between ticks 10 and 13.
                float risePhase = i * 2.5F + random.nextFloat() * 3.0F;
                float rise = Mth.clamp((age - risePhase) * 0.9F, 0.0F,
                        10.0F + random.nextFloat() * 6.0F) * formation;
                // Spears that have barely emerged, or that lie beyond the disc's current radius,
                // are left out so none stand outside the sea.
                if (rise <= 0.2F || dist > radius) continue;
                Vec3 base = new Vec3(Math.cos(angle) * dist, 0.0, Math.sin(angle) * dist);
                Vec3 top = base.add(0.0, rise, 0.0);
                // Sea-water ring at the emergence point.
                pose.pushPose();
                pose.translate(base.x, 0.03, base.z);
                // The emergence ring grows from 0.6 to 1.6 blocks and restarts every 20 ticks of
                // that spear's rise.
                BabylonRenderers.disc(pose, buffers, BabylonRenderers.RIPPLE,
                        0.6F + ((age - risePhase) % 20.0F) * 0.05F, 0.0F, 0.0F,
                        255, 220, 120, (int) (200.0F * formation));
                pose.popPose();
                // Chain and tip share the same coordinates in the lifted pose, so the spearhead
                // sits on the chain's upper end.
                BabylonRenderers.chain(pose, buffers, LightTexture.FULL_BRIGHT,
                        base, top, 1.0, BabylonRenderers.GOLD_CHAIN);
                tip(pose, buffers, top);
            }
            pose.popPose();
        }

        /** A lance head: two crossed quads. */
        private static void tip(PoseStack pose, MultiBufferSource buffers, Vec3 at) {
            // No-cull cutout keeps both faces of each quad visible, so the head reads from any
            // side.
            VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(TIP));
            PoseStack.Pose last = pose.last();
            float x = (float) at.x, y = (float) at.y, z = (float) at.z;
            float s = 0.35F, h = 1.4F;
            int light = LightTexture.FULL_BRIGHT;
            // The first quad lies in the XY plane with a +Z normal, 0.7 wide and 1.4 tall, with
            // its base at the given point; v runs from 1 at the base to 0 at the point.
            BabylonRenderers.vertex(vc, last, light, x - s, y, z, 0, 1, 0, 0, 1);
            BabylonRenderers.vertex(vc, last, light, x + s, y, z, 1, 1, 0, 0, 1);
            BabylonRenderers.vertex(vc, last, light, x + s, y + h, z, 1, 0, 0, 0, 1);
            BabylonRenderers.vertex(vc, last, light, x - s, y + h, z, 0, 0, 0, 0, 1);
            // The second quad has the same shape turned into the ZY plane with a +X normal,
            // crossing the first.
            BabylonRenderers.vertex(vc, last, light, x, y, z - s, 0, 1, 1, 0, 0);
            BabylonRenderers.vertex(vc, last, light, x, y, z + s, 1, 1, 1, 0, 0);
            BabylonRenderers.vertex(vc, last, light, x, y + h, z + s, 1, 0, 1, 0, 0);
            BabylonRenderers.vertex(vc, last, light, x, y + h, z - s, 0, 0, 1, 0, 0);
        }

        @Override
        public boolean shouldRender(EnumaElishFieldEntity entity, Frustum frustum,
                double camX, double camY, double camZ) {
            // The field is drawn whatever the frustum test says, so its disc and spears don't
            // depend on the entity's bounding box being in view.
            return true;
        }

        @Override
        public ResourceLocation getTextureLocation(EnumaElishFieldEntity entity) {
            return SEA;
        }
    }

    public static class Lance extends GeoEntityRenderer<EnumaElishLanceEntity> {
        /**
         * Uniform scale applied to the model after it is aimed; the trail and flare are drawn
         * outside this scaling.
         */
        public static final float SCALE = 2.0F;

        public Lance(EntityRendererProvider.Context context) {
            // Model, texture and animation are fixed paths in the addon namespace, the same for
            // every lance.
            super(context, new GeoModel<EnumaElishLanceEntity>() {
                @Override
                public ResourceLocation getModelResource(EnumaElishLanceEntity animatable) {
                    return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                            "geo/entity/enuma_elish_lance.geo.json");
                }

                @Override
                public ResourceLocation getTextureResource(EnumaElishLanceEntity animatable) {
                    return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                            "textures/entity/enuma_elish_lance.png");
                }

                @Override
                public ResourceLocation getAnimationResource(EnumaElishLanceEntity animatable) {
                    return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                            "animations/entity/enuma_elish_lance.animation.json");
                }
            });
            // No ground shadow is cast under the projectile.
            this.shadowRadius = 0.0F;
        }

        @Override
        public void render(EnumaElishLanceEntity lance, float yaw, float pt, PoseStack pose,
                MultiBufferSource buffers, int packedLight) {
            // A lance with zero velocity has no direction to normalize, so it points straight up.
            Vec3 look = lance.getDeltaMovement().lengthSqr() > 0.0
                    ? lance.getDeltaMovement().normalize() : new Vec3(0, 1, 0);
            // Interpolated position; trail points are made relative to it because the pose already
            // sits at the entity origin.
            Vec3 pos = lance.getPosition(pt);
            // Golden trail: a chain from the rear of the spear back along
            // its recorded trajectory.
            Vec3 rear = look.scale(-3.0);
            // Walks the recorded trail from its last element to its first, joining each kept point
            // to the previous chain end.
            Iterator<Vec3> trail = lance.trail.descendingIterator();
            while (trail.hasNext()) {
                Vec3 point = trail.next().subtract(pos);
                // Points within 0.5 blocks of the current chain end are skipped, so no link
                // shorter than that is drawn.
                if (point.distanceToSqr(rear) < 0.25) continue;
                BabylonRenderers.chain(pose, buffers, LightTexture.FULL_BRIGHT,
                        rear, point, 1.0, BabylonRenderers.GOLD_CHAIN);
                rear = point;
            }
            // The spear, pointed along its motion.
            pose.pushPose();
            BabylonRenderers.pointAlong(pose, look);
            pose.scale(SCALE, SCALE, SCALE);
            // Yaw is passed as 0 and applyRotations does nothing, so the only orientation is the
            // one pointAlong set; light is forced to full brightness.
            super.render(lance, 0, pt, pose, buffers, LightTexture.FULL_BRIGHT);
            pose.popPose();

            // Star flare during phase 1.
            if (lance.phase() == 1) this.flare(pose, buffers, lance.tickCount + pt);
        }

        private void flare(PoseStack pose, MultiBufferSource buffers, float age) {
            pose.pushPose();
            // The camera orientation makes the quad face the viewer, and it then spins 6 degrees
            // per tick about its own axis.
            pose.mulPose(this.entityRenderDispatcher.cameraOrientation());
            pose.mulPose(Axis.ZP.rotationDegrees(age * 6.0F));
            // Half-width pulses between 4.5 and 7.5 blocks.
            float size = 6.0F + 1.5F * Mth.sin(age * 0.8F);
            VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucentEmissive(FLARE));
            PoseStack.Pose last = pose.last();
            int light = LightTexture.FULL_BRIGHT;
            BabylonRenderers.vertex(vc, last, light, -size, -size, 0, 0, 1, 0, 0, 1);
            BabylonRenderers.vertex(vc, last, light, size, -size, 0, 1, 1, 0, 0, 1);
            BabylonRenderers.vertex(vc, last, light, size, size, 0, 1, 0, 0, 0, 1);
            BabylonRenderers.vertex(vc, last, light, -size, size, 0, 0, 0, 0, 0, 1);
            pose.popPose();
        }

        /** No idle spin — the lance's pitch is set by its look direction. */
        @Override
        protected void applyRotations(EnumaElishLanceEntity animatable, PoseStack poseStack,
                float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
        }

        /** Fast projectile: always render (no culling pops). */
        @Override
        public boolean shouldRender(EnumaElishLanceEntity entity, Frustum frustum,
                double camX, double camY, double camZ) {
            return true;
        }
    }
}
