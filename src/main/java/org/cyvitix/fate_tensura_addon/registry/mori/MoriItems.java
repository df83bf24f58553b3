package org.cyvitix.fate_tensura_addon.registry.mori;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.item.mori.LimiterArmorItem;
import org.cyvitix.fate_tensura_addon.item.mori.NingenMukotsuItem;

/**
 * Mori items: the {@link NingenMukotsuItem} and the
 * {@link LimiterArmorItem} armour set.
 */
public final class MoriItems {

    /**
     * All these ids share the mod-wide ITEMS register, so an id reused anywhere in it throws when
     * this class loads. Saves and asset files go by the id, not the field name.
     */
    public static final DeferredItem<Item> NINGEN_MUKOTSU =
            Fate_tensura_addon.ITEMS.register("ningen_mukotsu", NingenMukotsuItem::new);

    /** The spirit limiter armour set. */
    public static final DeferredItem<Item> LIMITER_HELMET =
            Fate_tensura_addon.ITEMS.register("spirit_limiter_helmet",
                    () -> new LimiterArmorItem(ArmorItem.Type.HELMET));
    /**
     * These ids carry the spirit_limiter_ prefix, which the field names drop.
     */
    public static final DeferredItem<Item> LIMITER_CHESTPLATE =
            Fate_tensura_addon.ITEMS.register("spirit_limiter_chestplate",
                    () -> new LimiterArmorItem(ArmorItem.Type.CHESTPLATE));
    public static final DeferredItem<Item> LIMITER_LEGGINGS =
            Fate_tensura_addon.ITEMS.register("spirit_limiter_leggings",
                    () -> new LimiterArmorItem(ArmorItem.Type.LEGGINGS));
    public static final DeferredItem<Item> LIMITER_BOOTS =
            Fate_tensura_addon.ITEMS.register("spirit_limiter_boots",
                    () -> new LimiterArmorItem(ArmorItem.Type.BOOTS));

    /**
     * Static holder only; never instantiated.
     */
    private MoriItems() {}

    /**
     * Touches the class so its static registrations run.
     */
    public static void init() {
        // intentionally empty — referencing the class triggers static init
    }
}
