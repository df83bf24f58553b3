package org.cyvitix.fate_tensura_addon.client.rogue;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.entity.rogue.RubyGolemEntity;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Client renderer for {@link RubyGolemEntity}: a GeckoLib model scaled to 0.85 with an
 * emissive glow layer.
 */
public class RubyGolemRenderer extends GeoEntityRenderer<RubyGolemEntity> {

    public RubyGolemRenderer(EntityRendererProvider.Context context) {
        // One id drives the default geo, animation and texture paths.
        super(context, new DefaultedEntityGeoModel<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "ruby_golem")));
        // Scales the whole model to 85%.
        withScale(0.85f);
        // Shadow radius is set directly and is not scaled along with the model.
        this.shadowRadius = 0.8f;
        // Emissive pass driven by the model's glowmask texture.
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }
}
