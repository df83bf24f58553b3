/*
 * Registers this character's guns, ammunition and one further item with the shared item register
 * and groups them into lists for other code. The lists overlap: the magazine and two plain rounds
 * appear in both the crafting and ammunition lists, while the origin round is ammunition but not
 * in the crafting list.
 */
package org.cyvitix.fate_tensura_addon.registry.emiyaassassin;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.item.emiyaassassin.CalicoItem;
import org.cyvitix.fate_tensura_addon.item.emiyaassassin.ContenderItem;
import org.cyvitix.fate_tensura_addon.item.emiyaassassin.MagazineItem;
import org.cyvitix.fate_tensura_addon.item.emiyaassassin.MysteryBisectionItem;

public final class KiritsuguItems {

    private KiritsuguItems() {
    }

    public static final DeferredItem<Item> CALICO_M950 =
            Fate_tensura_addon.ITEMS.register("calico_m950", CalicoItem::new);
    public static final DeferredItem<Item> THOMPSON_CONTENDER =
            Fate_tensura_addon.ITEMS.register("thompson_contender", ContenderItem::new);
    public static final DeferredItem<Item> CALICO_MAGAZINE =
            Fate_tensura_addon.ITEMS.register("calico_magazine", MagazineItem::new);

    /**
     * A plain Item with default properties, so it stacks to the vanilla default of 64, unlike the
     * two 16-stack rounds below.
     */
    public static final DeferredItem<Item> PARABELLUM_ROUND =
            Fate_tensura_addon.ITEMS.register("parabellum_round", () -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> MYSTERY_BISECTION =
            Fate_tensura_addon.ITEMS.register("mystery_bisection", MysteryBisectionItem::new);

    public static final DeferredItem<Item> ORIGIN_ROUND =
            Fate_tensura_addon.ITEMS.register("origin_round",
                    () -> new Item(new Item.Properties().stacksTo(16).rarity(Rarity.EPIC)));

    public static final DeferredItem<Item> SPRINGFIELD_ROUND =
            Fate_tensura_addon.ITEMS.register("springfield_round", () -> new Item(new Item.Properties().stacksTo(16)));

    /** Items that only he crafts himself. */
    public static List<Item> craftedByHimOnly() {
        // Leaves out the mystery bisection and the origin round, so those two are the only items
        // of this class missing from this list.
        return List.of(CALICO_M950.get(), THOMPSON_CONTENDER.get(), CALICO_MAGAZINE.get(),
                PARABELLUM_ROUND.get(), SPRINGFIELD_ROUND.get());
    }

    public static List<Item> ammo() {
        // Like the other list methods, builds a new immutable list on each call from resolved
        // holders, so it is only usable after item registration.
        return List.of(PARABELLUM_ROUND.get(), SPRINGFIELD_ROUND.get(), ORIGIN_ROUND.get(), CALICO_MAGAZINE.get());
    }

    public static List<Item> guns() {
        return List.of(CALICO_M950.get(), THOMPSON_CONTENDER.get());
    }

    /**
     * Calling this loads the class, which triggers every register call in its static fields.
     */
    public static void init() {
    }
}
