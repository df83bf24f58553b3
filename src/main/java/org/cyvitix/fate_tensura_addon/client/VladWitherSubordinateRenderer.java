/*
 * Draws the subordinate entity with the vanilla wither skeleton body model and texture. It adds an
 * armor layer built from the matching inner and outer armor models, and enlarges the whole model
 * by a fifth.
 */
package org.cyvitix.fate_tensura_addon.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.SkeletonModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.entity.VladWitherSubordinateEntity;

public class VladWitherSubordinateRenderer
        extends HumanoidMobRenderer<VladWitherSubordinateEntity, SkeletonModel<VladWitherSubordinateEntity>> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/entity/skeleton/wither_skeleton.png");

    public VladWitherSubordinateRenderer(EntityRendererProvider.Context context) {
        // The 0.5f passed to the base renderer is the shadow radius.
        super(context, new SkeletonModel<>(context.bakeLayer(ModelLayers.WITHER_SKELETON)), 0.5f);
        // Armor worn by the entity is drawn with the wither skeleton inner and outer armor layers,
        // so it fits the skeleton body.
        addLayer(new HumanoidArmorLayer<>(this,
                new SkeletonModel<>(context.bakeLayer(ModelLayers.WITHER_SKELETON_INNER_ARMOR)),
                new SkeletonModel<>(context.bakeLayer(ModelLayers.WITHER_SKELETON_OUTER_ARMOR)),
                context.getModelManager()));
    }

    @Override
    public ResourceLocation getTextureLocation(VladWitherSubordinateEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void scale(VladWitherSubordinateEntity entity, PoseStack poseStack, float partialTick) {
        // A uniform 1.2 scale means a model part 1.0 unit long is drawn 1.2 units long.
        poseStack.scale(1.2f, 1.2f, 1.2f);
    }
}
