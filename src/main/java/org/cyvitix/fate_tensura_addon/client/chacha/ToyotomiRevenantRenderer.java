/*
 * Draws the revenant with a vanilla humanoid model baked from the wither-skeleton layer, its own
 * texture, and an eyes layer that uses the eyes render type, all scaled to 1.15. render hides the
 * entity until its emergeAt tick, raises it out of the ground over the next 25 ticks, and then
 * draws it normally; an emergeAt of 0 or less skips both steps.
 */
package org.cyvitix.fate_tensura_addon.client.chacha;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.cyvitix.fate_tensura_addon.entity.chacha.ToyotomiRevenantEntity;

/** The summoned Toyotomi revenant: a wither-skeleton model with its own texture plus glowing eyes. */
public class ToyotomiRevenantRenderer
        extends HumanoidMobRenderer<ToyotomiRevenantEntity, HumanoidModel<ToyotomiRevenantEntity>> {
    /**
     * Built once and returned for every revenant by getTextureLocation.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/toyotomi_revenant.png");
    /**
     * The eyes render type is created once here and shared by every instance's layer.
     */
    private static final RenderType EYES = RenderType.eyes(ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/toyotomi_revenant_eyes.png"));

    public ToyotomiRevenantRenderer(EntityRendererProvider.Context context) {
        // 0.5 is the shadow radius.
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.WITHER_SKELETON)), 0.5F);
        this.addLayer(new EyesLayer<ToyotomiRevenantEntity, HumanoidModel<ToyotomiRevenantEntity>>(this) {
            @Override
            public RenderType renderType() {
                return EYES;
            }
        });
    }

    @Override
    public void render(ToyotomiRevenantEntity entity, float yaw, float partialTicks, com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffer, int light) {
        // Compared with tickCount, so it is a tick count at which the body appears; 0 or less
        // means the revenant is drawn at once.
        int at = entity.emergeAt();
        // Adding partialTicks makes the rise smooth between ticks rather than stepping once per
        // tick.
        float age = entity.tickCount + partialTicks;
        if (at > 0 && age < at) return; // not emerged yet
        // emergence: over 25 ticks the body rises out of the ground with a
        // forward tilt; once fully risen, render normally.
        if (at > 0 && age < at + 25) {
            float rise = (age - at) / 25f; // ease-out
            // Ease-out curve, e.g. halfway through (rise 0.5) eased is 0.75, so a quarter of the
            // body is still below ground and the lean is 7.5 degrees.
            float eased = 1 - (1 - rise) * (1 - rise);
            float body = Mth.rotLerp(partialTicks, entity.yBodyRotO, entity.yBodyRot);
            poseStack.pushPose();
            // The body is sunk by the part of its bounding-box height that has not yet risen,
            // reaching zero at the end of the 25 ticks.
            poseStack.translate(0, -(1 - eased) * entity.getBbHeight(), 0);
            poseStack.mulPose(Axis.YP.rotationDegrees(-body)); // tilt in the body's facing direction
            poseStack.mulPose(Axis.XP.rotationDegrees((1 - eased) * 30)); // a slight lean eases out
            // Turning back by the body yaw leaves the heading unchanged, so super.render applies
            // its normal facing on top of the lean.
            poseStack.mulPose(Axis.YP.rotationDegrees(body));
            super.render(entity, yaw, partialTicks, poseStack, buffer, light);
            poseStack.popPose();
            return;
        }
        super.render(entity, yaw, partialTicks, poseStack, buffer, light);
    }

    @Override
    protected void scale(ToyotomiRevenantEntity entity, com.mojang.blaze3d.vertex.PoseStack poseStack, float partialTick) {
        // Applied inside super.render's pose, so only the drawn model is 15% larger.
        poseStack.scale(1.15F, 1.15F, 1.15F);
    }

    @Override
    public ResourceLocation getTextureLocation(ToyotomiRevenantEntity entity) {
        return TEXTURE;
    }
}
