/*
 * Registers the single Galatine item under the id excalibur_galatine; calling init() forces the
 * class, and so that registration, to load.
 */
package org.cyvitix.fate_tensura_addon.registry.gawain;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.item.gawain.GalatineItem;

public final class GawainItems {

    private GawainItems() {
    }

    public static final DeferredItem<Item> GALATINE =
            Fate_tensura_addon.ITEMS.register("excalibur_galatine", GalatineItem::new);

    public static void init() {
    }
}
