/*
 * Binds the saint grail item to its GeckoLib model so it renders with that model's geometry,
 * texture and animations.
 */
package org.cyvitix.fate_tensura_addon.client.altria;

import org.cyvitix.fate_tensura_addon.item.SaintGrailItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class SaintGrailItemRenderer extends GeoItemRenderer<SaintGrailItem> {
    public SaintGrailItemRenderer() {
        super(new SaintGrailItemModel());
    }
}
