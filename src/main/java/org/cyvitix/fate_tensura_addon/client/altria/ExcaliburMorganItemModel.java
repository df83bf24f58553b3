/*
 * Gives GeckoLib the asset locations for drawing Excalibur Morgan. All three getters return fixed
 * constants without looking at the item passed in, so every stack shares one set of assets.
 * Geometry and animation come from the weapon folders, and the texture comes from the item texture
 * folder.
 */
package org.cyvitix.fate_tensura_addon.client.altria;

import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.item.ExcaliburMorganItem;

import software.bernie.geckolib.model.GeoModel;

public class ExcaliburMorganItemModel extends GeoModel<ExcaliburMorganItem> {
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "geo/weapon/excalibur_morgan.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/item/excalibur_morgan_model.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "animations/weapon/excalibur_morgan.animation.json");

    @Override
    public ResourceLocation getModelResource(ExcaliburMorganItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ExcaliburMorganItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ExcaliburMorganItem animatable) {
        return ANIMATION;
    }
}
