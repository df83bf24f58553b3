/*
 * Gives GeckoLib the asset locations for drawing the saint grail item. Each getter returns a fixed
 * constant without looking at the item passed in, so all stacks share one set of assets. The
 * texture is the same file the placed block's model uses, while geometry and animation come from
 * item folders.
 */
package org.cyvitix.fate_tensura_addon.client.altria;

import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.item.SaintGrailItem;

import software.bernie.geckolib.model.GeoModel;

public class SaintGrailItemModel extends GeoModel<SaintGrailItem> {
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "geo/item/saint_grail.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/item/saint_grail_model.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "animations/item/saint_grail.animation.json");

    @Override
    public ResourceLocation getModelResource(SaintGrailItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(SaintGrailItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(SaintGrailItem animatable) {
        return ANIMATION;
    }
}
