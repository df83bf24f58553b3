/*
 * Supplies the asset locations GeckoLib uses to draw the corrupted grail item. All three getters
 * ignore the item passed in and return fixed constants, so every corrupted grail stack shares one
 * model, one texture and one animation file. The files sit under the mod's namespace in the geo,
 * textures and animations item folders.
 */
package org.cyvitix.fate_tensura_addon.client.altria;

import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.item.CorruptedGrailItem;

import software.bernie.geckolib.model.GeoModel;

public class CorruptedGrailItemModel extends GeoModel<CorruptedGrailItem> {
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "geo/item/corrupted_grail.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/item/corrupted_grail_model.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "animations/item/corrupted_grail.animation.json");

    @Override
    public ResourceLocation getModelResource(CorruptedGrailItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(CorruptedGrailItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(CorruptedGrailItem animatable) {
        return ANIMATION;
    }
}
