package org.cyvitix.fate_tensura_addon.item.aozaki;


/** The eyewear trinket; stacks to one. */
public class TrinketGlassesItem extends TrinketItem {
    /**
     * Stacks to one. Otherwise a plain trinket with the shared key tooltip.
     */
    public TrinketGlassesItem(Properties properties) {
        super(properties.stacksTo(1));
    }
}
