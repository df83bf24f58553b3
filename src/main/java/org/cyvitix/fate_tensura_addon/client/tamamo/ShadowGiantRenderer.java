/*
 * Draws the shadow giant with the vanilla zombie humanoid geometry and one fixed texture for every
 * instance. An extra eyes layer draws its eye texture with the eyes render type, unaffected by
 * lighting.
 */
package org.cyvitix.fate_tensura_addon.client.tamamo;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.entity.tamamo.ShadowGiantEntity;

/**
 * Renders the shadow giant with the zombie humanoid model and a
 * glowing eye layer.
 */
public class ShadowGiantRenderer extends HumanoidMobRenderer<ShadowGiantEntity, HumanoidModel<ShadowGiantEntity>> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/tamamo/shadow_giant.png");
    private static final RenderType EYE = RenderType.eyes(ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/tamamo/shadow_giant_eye.png"));

    public ShadowGiantRenderer(EntityRendererProvider.Context context) {
        // The last argument is the shadow radius, 1.2 blocks.
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.ZOMBIE)), 1.2f);
        // The anonymous layer only swaps in the render type, built once in EYE.
        addLayer(new EyesLayer<>(this) {
            @Override
            public RenderType renderType() {
                return EYE;
            }
        });
    }

    @Override
    public ResourceLocation getTextureLocation(ShadowGiantEntity entity) {
        return TEXTURE;
    }
}
