package org.cyvitix.fate_tensura_addon.registry.cuchulainn;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.item.cuchulainn.CurruidArmorItem;
import org.cyvitix.fate_tensura_addon.item.cuchulainn.GaeBolgItem;
import org.cyvitix.fate_tensura_addon.magus.rune.RunestoneItem;

/** Cu Chulainn's items: both Gae Bolg spears, the Curruid armour and the runestone. */
public final class CuItems {
    private CuItems() {}

    /**
     * Both spears share one class; only the alter flag tells them apart.
     */
    public static final DeferredItem<Item> GAE_BOLG = Fate_tensura_addon.ITEMS.register("gae_bolg",
            () -> new GaeBolgItem(false));
    public static final DeferredItem<Item> GAE_BOLG_ALTER = Fate_tensura_addon.ITEMS.register("gae_bolg_alter",
            () -> new GaeBolgItem(true));

    public static final DeferredItem<Item> CURRUID_HELMET = Fate_tensura_addon.ITEMS.register("curruid_helmet",
            () -> new CurruidArmorItem(ArmorItem.Type.HELMET));
    public static final DeferredItem<Item> CURRUID_CHESTPLATE = Fate_tensura_addon.ITEMS.register("curruid_chestplate",
            () -> new CurruidArmorItem(ArmorItem.Type.CHESTPLATE));
    public static final DeferredItem<Item> CURRUID_LEGGINGS = Fate_tensura_addon.ITEMS.register("curruid_leggings",
            () -> new CurruidArmorItem(ArmorItem.Type.LEGGINGS));
    public static final DeferredItem<Item> CURRUID_BOOTS = Fate_tensura_addon.ITEMS.register("curruid_boots",
            () -> new CurruidArmorItem(ArmorItem.Type.BOOTS));

    /**
     * Blank and carved stones are the same item; a carved one holds its spell in custom data.
     * Stacks of 16, so carved stones of the same spell pile up.
     */
    public static final DeferredItem<Item> RUNESTONE = Fate_tensura_addon.ITEMS.register("runestone",
            () -> new RunestoneItem(new Item.Properties().stacksTo(16)));

    /** Force static-init. */
    public static void init() {}
}
