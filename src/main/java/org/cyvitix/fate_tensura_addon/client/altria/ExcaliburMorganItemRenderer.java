/*
 * Binds the Excalibur Morgan item to its GeckoLib model so it renders with that model's geometry,
 * texture and animations.
 */
package org.cyvitix.fate_tensura_addon.client.altria;

import org.cyvitix.fate_tensura_addon.item.ExcaliburMorganItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class ExcaliburMorganItemRenderer extends GeoItemRenderer<ExcaliburMorganItem> {
    public ExcaliburMorganItemRenderer() {
        super(new ExcaliburMorganItemModel());
    }
}
