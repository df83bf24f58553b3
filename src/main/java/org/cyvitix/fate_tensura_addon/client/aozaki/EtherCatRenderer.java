/*
 * Draws the ether cat with the vanilla ocelot model and a single texture. The mob renderer's
 * pipeline calls scale and setupRotations, which size the body from the entity's size and tilt it
 * along its current velocity. getRenderType always returns the translucent emissive type, and
 * render swaps the world light for full-bright. No state is kept beyond the baked model and the
 * texture location.
 */
package org.cyvitix.fate_tensura_addon.client.aozaki;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.OcelotModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.aozaki.EtherCatEntity;
import org.jetbrains.annotations.Nullable;

/**
 * The vanilla ocelot model scaled by the cat's size, drawn full-bright in a
 * translucent-emissive pass. The body pitches toward its flight heading, and
 * stretches a little longer while dashing.
 */
public class EtherCatRenderer extends MobRenderer<EtherCatEntity, OcelotModel<EtherCatEntity>> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/aozaki/ether_cat.png");

    public EtherCatRenderer(EntityRendererProvider.Context context) {
        // The 0.4 passed up is the renderer's base shadow radius.
        super(context, new OcelotModel<>(context.bakeLayer(ModelLayers.OCELOT)), 0.4f);
    }

    @Override
    protected void scale(EtherCatEntity cat, PoseStack pose, float partialTick) {
        // Uniform scale is the entity's size times 1.1, so a size of 1.0 draws the ocelot at 1.1
        // times its usual scale.
        float s = cat.size() * 1.1f;
        pose.scale(s, s, s);
    }

    @Override
    protected void setupRotations(EtherCatEntity cat, PoseStack pose,
            float bob, float yRot, float partialTick, float scale) {
        // The standard body rotations run first, so the pitch below is applied in the frame that
        // is already turned to the body's yaw.
        super.setupRotations(cat, pose, bob, yRot, partialTick, scale);
        Vec3 v = cat.getDeltaMovement();
        double flat = v.horizontalDistance();
        // Near-still cats skip both the pitch and the dash stretch: horizontal speed plus absolute
        // vertical speed must reach 0.05 blocks per tick. A dashing cat that is nearly at rest is
        // therefore not stretched.
        if (flat + Math.abs(v.y) < 0.05) {
            return;
        }
        // Pitch is the angle of the negated vertical speed against horizontal speed: falling at
        // 0.3 with 0.3 horizontal gives 45 degrees about X. Falling straight down gives 90, which
        // the clamp cuts to 60, so the model never turns over.
        float pitch = (float) Math.toDegrees(Math.atan2(-v.y, flat));
        pose.mulPose(Axis.XP.rotationDegrees(
                Math.max(-60f, Math.min(60f, pitch))));
        // Width and height shrink to 0.85 and depth grows to 1.35. This is applied after the
        // pitch, so the stretch runs along the tilted body.
        if (cat.dashing()) {
            pose.scale(0.85f, 0.85f, 1.35f);
        }
    }

    @Override
    protected @Nullable RenderType getRenderType(EtherCatEntity entity, boolean bodyVisible,
            boolean translucent, boolean glowing) {
        // Never invisible; the model draws in the emissive pass.
        return RenderType.entityTranslucentEmissive(TEXTURE);
    }

    @Override
    public void render(EtherCatEntity entity, float entityYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The packed light from the world is replaced with full-bright, so the cat looks the same
        // in the dark as in daylight.
        super.render(entity, entityYaw, partialTick, poseStack, buffer,
                net.minecraft.client.renderer.LightTexture.FULL_BRIGHT);
    }

    @Override
    public ResourceLocation getTextureLocation(EtherCatEntity entity) {
        return TEXTURE;
    }
}
