/*
 * Gives GeckoLib the asset locations for drawing Excalibur. Each getter ignores its argument and
 * returns a fixed constant, so every Excalibur shares the same assets. Geometry and animation come
 * from the weapon folders, while the texture comes from the item texture folder.
 */
package org.cyvitix.fate_tensura_addon.client.altria;

import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.item.ExcaliburItem;

import software.bernie.geckolib.model.GeoModel;

public class ExcaliburItemModel extends GeoModel<ExcaliburItem> {
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "geo/weapon/excalibur.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/item/excalibur_model.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "animations/weapon/excalibur.animation.json");

    @Override
    public ResourceLocation getModelResource(ExcaliburItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ExcaliburItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ExcaliburItem animatable) {
        return ANIMATION;
    }
}
