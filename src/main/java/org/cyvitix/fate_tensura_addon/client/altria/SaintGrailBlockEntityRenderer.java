/*
 * Binds the saint grail block entity to its GeckoLib model so the placed block renders with that
 * model's geometry, texture and animations.
 */
package org.cyvitix.fate_tensura_addon.client.altria;

import org.cyvitix.fate_tensura_addon.block.SaintGrailBlockEntity;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class SaintGrailBlockEntityRenderer extends GeoBlockRenderer<SaintGrailBlockEntity> {
    public SaintGrailBlockEntityRenderer() {
        super(new SaintGrailBlockModel());
    }
}
