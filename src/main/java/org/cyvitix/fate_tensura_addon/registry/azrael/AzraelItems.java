/*
 * Registers the four Azrael items into the mod's shared ITEMS register when the class loads.
 * init() exists only to trigger that loading. The two sword entries build the same item class and
 * differ only in the boolean passed to its constructor.
 */
package org.cyvitix.fate_tensura_addon.registry.azrael;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.item.azrael.AzraelSwordItem;
import org.cyvitix.fate_tensura_addon.item.azrael.BookOfDeathItem;
import org.cyvitix.fate_tensura_addon.item.azrael.ShieldOfFateItem;

/** The Azrael items. */
public final class AzraelItems {
    private AzraelItems() {}

    /**
     * Built with false, whereas AZRAEL_SWORD_ANGEL passes true. What the flag changes lives in
     * AzraelSwordItem.
     */
    public static final DeferredItem<Item> AZRAEL_SWORD = Fate_tensura_addon.ITEMS.register("azrael_sword",
            () -> new AzraelSwordItem(false));
    public static final DeferredItem<Item> AZRAEL_SWORD_ANGEL = Fate_tensura_addon.ITEMS.register("azrael_sword_angel",
            () -> new AzraelSwordItem(true));
    public static final DeferredItem<Item> SHIELD_OF_FATE = Fate_tensura_addon.ITEMS.register("shield_of_fate",
            ShieldOfFateItem::new);
    public static final DeferredItem<Item> BOOK_OF_DEATH = Fate_tensura_addon.ITEMS.register("book_of_death",
            BookOfDeathItem::new);

    /** Force static-init. */
    public static void init() {}
}
