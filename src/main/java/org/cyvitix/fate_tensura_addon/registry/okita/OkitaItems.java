/*
 * Registers two katana items and provides isKatana, which reports whether a stack holds either of
 * them; init() is empty and only forces the class to load so that both registrations run.
 */
package org.cyvitix.fate_tensura_addon.registry.okita;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.item.okita.OkitaKatanaItem;

public final class OkitaItems {

    public static final DeferredItem<Item> KASHUU_KIYOMITSU =
            Fate_tensura_addon.ITEMS.register("kashuu_kiyomitsu",
                    () -> new OkitaKatanaItem("kashuu_kiyomitsu", 4, -2.0f));

    public static final DeferredItem<Item> KIKU_ICHIMONJI =
            Fate_tensura_addon.ITEMS.register("kiku_ichimonji",
                    () -> new OkitaKatanaItem("kiku_ichimonji", 6, -2.4f));

    private OkitaItems() {}

    /**
     * Compares only the item, so count and components are ignored; calling this before item
     * registration has finished makes get() throw.
     */
    public static boolean isKatana(ItemStack stack) {
        return stack.is(KASHUU_KIYOMITSU.get()) || stack.is(KIKU_ICHIMONJI.get());
    }

    public static void init() {
        // no-op — referencing the class triggers its static initialisers
    }
}
