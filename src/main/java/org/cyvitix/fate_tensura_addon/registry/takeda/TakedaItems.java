/*
 * Registers four Tatenashi armor pieces, one per armor slot, on the main mod class's shared ITEMS
 * register. Once registration has bound the holders, it offers them together as a list.
 */
package org.cyvitix.fate_tensura_addon.registry.takeda;

import java.util.List;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.item.takeda.TatenashiArmorItem;

public final class TakedaItems {
    public static final DeferredItem<Item> TATENASHI_HELMET = Fate_tensura_addon.ITEMS.register(
            "tatenashi_helmet",
            () -> new TatenashiArmorItem(ArmorItem.Type.HELMET)
    );
    public static final DeferredItem<Item> TATENASHI_CHESTPLATE = Fate_tensura_addon.ITEMS.register(
            "tatenashi_chestplate",
            () -> new TatenashiArmorItem(ArmorItem.Type.CHESTPLATE)
    );
    public static final DeferredItem<Item> TATENASHI_LEGGINGS = Fate_tensura_addon.ITEMS.register(
            "tatenashi_leggings",
            () -> new TatenashiArmorItem(ArmorItem.Type.LEGGINGS)
    );
    public static final DeferredItem<Item> TATENASHI_BOOTS = Fate_tensura_addon.ITEMS.register(
            "tatenashi_boots",
            () -> new TatenashiArmorItem(ArmorItem.Type.BOOTS)
    );

    private TakedaItems() {
    }

    /**
     * Resolves each holder with get(), so call it only after items are registered. It returns an
     * unmodifiable list ordered helmet, chestplate, leggings, boots.
     */
    public static List<Item> tatenashi() {
        return List.of(
                TATENASHI_HELMET.get(),
                TATENASHI_CHESTPLATE.get(),
                TATENASHI_LEGGINGS.get(),
                TATENASHI_BOOTS.get()
        );
    }

    /**
     * The body is empty, but calling it still initializes the class. That runs the four register
     * calls above, which must happen before ITEMS is processed.
     */
    public static void init() {
    }
}
