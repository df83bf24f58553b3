/*
 * A GeckoLib block-entity renderer for the throne block that uses fixed model, texture and
 * animation assets. It turns the model by the block's facing and widens the culling bounds so the
 * large model stays drawn when the block itself is off screen.
 */
package org.cyvitix.fate_tensura_addon.client.morgan;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;

import org.cyvitix.fate_tensura_addon.block.morgan.MorganThroneBlockEntity;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class MorganThroneRenderer extends GeoBlockRenderer<MorganThroneBlockEntity> {

    /**
     * The model, texture and animation locations are the same for every throne instance.
     */
    public MorganThroneRenderer() {
        super(new GeoModel<>() {
            private final ResourceLocation geo = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "geo/entity/morgan_throne.geo.json");
            private final ResourceLocation tex = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/morgan_throne.png");
            private final ResourceLocation anim = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "animations/entity/morgan_throne.animation.json");
            @Override public ResourceLocation getModelResource(MorganThroneBlockEntity a) { return geo; }
            @Override public ResourceLocation getTextureResource(MorganThroneBlockEntity a) { return tex; }
            @Override public ResourceLocation getAnimationResource(MorganThroneBlockEntity a) { return anim; }
        });
    }

    protected void rotateBlock(Direction facing, PoseStack poseStack) {
        // Turn the model by 180° minus the facing's yaw.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - facing.toYRot()));
    }

    @Override
    public boolean shouldRenderOffScreen(MorganThroneBlockEntity blockEntity) {
        // Together with the 160-block view distance, this keeps the model drawn even when the
        // block itself is out of view.
        return true;
    }

    public int getViewDistance() {
        return 160;
    }

    /**
     * The resulting box spans 17 blocks in x and z and 8 blocks in y, starting at the block's
     * base.
     */
    @Override
    public AABB getRenderBoundingBox(MorganThroneBlockEntity blockEntity) {
        // Widen the culling bounds 8 blocks sideways and 7 blocks upward to cover the model.
        return new AABB(blockEntity.getBlockPos())
                .inflate(8.0, 0.0, 8.0)
                .expandTowards(0.0, 7.0, 0.0);
    }
}
