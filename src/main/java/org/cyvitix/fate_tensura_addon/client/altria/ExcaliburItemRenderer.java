/*
 * Binds the Excalibur item to its GeckoLib model so it renders with that model's geometry, texture
 * and animations.
 */
package org.cyvitix.fate_tensura_addon.client.altria;

import org.cyvitix.fate_tensura_addon.item.ExcaliburItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class ExcaliburItemRenderer extends GeoItemRenderer<ExcaliburItem> {
    public ExcaliburItemRenderer() {
        super(new ExcaliburItemModel());
    }
}
