package org.cyvitix.fate_tensura_addon.item.magus;

import net.minecraft.world.item.Item;

/** A plain gem item with no behaviour of its own. */
public class GemItem extends Item {
    /**
     * All settings come from the given properties unchanged.
     */
    public GemItem(Properties properties) {
        super(properties);
    }
}
