/*
 * Holds the Cha-Cha blade, which is registered through the mod's shared ITEMS register.
 */
package org.cyvitix.fate_tensura_addon.registry.chacha;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.item.chacha.ChachaBladeItem;

/** Items for Cha-Cha. */
public final class ChachaItems {
    private ChachaItems() {}

    public static final DeferredItem<Item> CHACHA_BLADE =
            Fate_tensura_addon.ITEMS.register("chacha_blade", ChachaBladeItem::new);

    /**
     * Calling this loads the class and so runs CHACHA_BLADE's registration.
     */
    public static void init() {}
}
