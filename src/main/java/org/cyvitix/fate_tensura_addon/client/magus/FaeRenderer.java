package org.cyvitix.fate_tensura_addon.client.magus;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.magus.fae.FaeEntity;
import org.cyvitix.fate_tensura_addon.magus.fae.FaeKind;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * A fae is its own GeckoLib model, named by its kind and drawn at its kind's scale. Its animations
 * ("animation.&lt;id&gt;.idle" and ".move") are picked by the entity itself.
 */
public class FaeRenderer extends GeoEntityRenderer<FaeEntity> {

    public FaeRenderer(EntityRendererProvider.Context context, FaeKind kind) {
        // The kind's id names the GeckoLib model path, and the defaulted model finds its resources
        // under it.
        super(context, new DefaultedEntityGeoModel<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", kind.id())));
        // One renderer serves one kind, so the kind's scale is fixed here; the shadow follows it.
        withScale(kind.scale());
        this.shadowRadius = 0.4F * kind.scale();
    }

    /** Translucent, as the beasts are, so texture alpha shows through. */
    @Override
    public RenderType getRenderType(FaeEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        return RenderType.entityTranslucent(texture);
    }
}
