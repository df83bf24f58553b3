/*
 * Binds the corrupted grail item to its GeckoLib model so the item is drawn from that model's
 * geometry, texture and animations.
 */
package org.cyvitix.fate_tensura_addon.client.altria;

import org.cyvitix.fate_tensura_addon.item.CorruptedGrailItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class CorruptedGrailItemRenderer extends GeoItemRenderer<CorruptedGrailItem> {
    public CorruptedGrailItemRenderer() {
        super(new CorruptedGrailItemModel());
    }
}
