/*
 * Renders a conjured elemental through GeckoLib, picking the model, texture and animation files
 * from the entity's element id on every lookup, so one renderer serves every element. An
 * auto-glowing layer is added on top, and the shadow is kept small.
 */
package org.cyvitix.fate_tensura_addon.client.paracelsus;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.entity.paracelsus.ElementalEntity;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/** Renders the conjured elemental through GeckoLib, with per-element model, texture and
 *  animation files plus an auto-glowing layer. */
public class ElementalRenderer extends GeoEntityRenderer<ElementalEntity> {
    public ElementalRenderer(EntityRendererProvider.Context context) {
        super(context, new GeoModel<>() {
            // Builds a path like folder/elemental_<element id><ext> under the mod namespace; for
            // example, model files resolve to geo/entity/elemental_<id>.geo.json.
            private ResourceLocation id(String folder, ElementalEntity e, String ext) {
                return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                        folder + "/elemental_" + e.element().id() + ext);
            }

            @Override public ResourceLocation getModelResource(ElementalEntity e) { return id("geo/entity", e, ".geo.json"); }
            @Override public ResourceLocation getTextureResource(ElementalEntity e) { return id("textures/entity", e, ".png"); }
            @Override public ResourceLocation getAnimationResource(ElementalEntity e) { return id("animations/entity", e, ".animation.json"); }
        });
        // The glow layer relies on GeckoLib's convention of a separate glowmask texture beside the
        // base texture.
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
        this.shadowRadius = 0.2f;
    }
}
