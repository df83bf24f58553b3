package org.cyvitix.fate_tensura_addon.registry.tristan;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.item.tristan.FailnaughtItem;

/**
 * Tristan's items.
 */
public final class TristanItems {

    /**
     * Registered when this class is first initialized; init() forces that, so it must run before
     * the item registry fires.
     */
    public static final DeferredItem<Item> FAILNAUGHT = Fate_tensura_addon.ITEMS.register("failnaught",
            FailnaughtItem::new);

    private TristanItems() {
    }

    /**
     * Called at startup so this class loads and its items are registered.
     */
    public static void init() {
    }
}
