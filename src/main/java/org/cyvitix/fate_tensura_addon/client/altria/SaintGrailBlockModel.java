/*
 * Gives GeckoLib the asset locations for drawing a placed saint grail block. Every getter ignores
 * the block entity passed in and returns a fixed constant, so all placed grails look and animate
 * the same. Geometry and animation come from the block folders, and the texture is the same image
 * the saint grail item model uses.
 */
package org.cyvitix.fate_tensura_addon.client.altria;

import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.block.SaintGrailBlockEntity;

import software.bernie.geckolib.model.GeoModel;

public class SaintGrailBlockModel extends GeoModel<SaintGrailBlockEntity> {
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "geo/block/saint_grail.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/item/saint_grail_model.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "animations/block/saint_grail.animation.json");

    @Override
    public ResourceLocation getModelResource(SaintGrailBlockEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(SaintGrailBlockEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(SaintGrailBlockEntity animatable) {
        return ANIMATION;
    }
}
