/*
 * Builds the Daikokuten servant on the shared servant renderer and adds mouse ears at scale 1 and
 * a six-segment tail to every servant it draws.
 */
package org.cyvitix.fate_tensura_addon.client.daikokuten;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;

/// Servant renderer for Daikokuten, with mouse ears and tail.
public class DaikokutenServantRenderer extends ServantRenderer {

    public DaikokutenServantRenderer(EntityRendererProvider.Context context) {
        super(context, true);
        addLayer(new MouseFeaturesLayer<>(this, context.bakeLayer(MouseFeaturesLayer.LAYER),
                e -> new MouseFeaturesLayer.Look(1.0F, 6)));
    }

    public static <T extends ServantEntity> EntityRenderer<T> create(EntityRendererProvider.Context context) {
        // The cast through a wildcard, which is unchecked, lets one renderer instance be returned
        // as the renderer for whichever servant subtype the registration asks for.
        return (EntityRenderer<T>) (EntityRenderer<?>) new DaikokutenServantRenderer(context);
    }
}
