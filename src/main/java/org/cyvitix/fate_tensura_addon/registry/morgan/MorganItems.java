package org.cyvitix.fate_tensura_addon.registry.morgan;

import java.util.List;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.item.morgan.MorganStaffItem;
import org.cyvitix.fate_tensura_addon.item.morgan.MorganWeapons;

/**
 * Morgan armament and the block items for her mirrors and the wall of light.
 */
public final class MorganItems {

    /**
     * Holds only static holders and is never instantiated.
     */
    private MorganItems() {}

    /**
     * The BlockItems below call MorganBlocks get() inside their suppliers, so they resolve at item
     * registration, after blocks exist. Calling get() directly in a field initialiser would fail.
     * ARMAMENT must stay after these fields, or List.of would receive nulls.
     */
    public static final DeferredItem<Item> MORGAN_SWORD = Fate_tensura_addon.ITEMS.register("morgan_sword", MorganWeapons.Sword::new);
    public static final DeferredItem<Item> MORGAN_AXE = Fate_tensura_addon.ITEMS.register("morgan_axe", MorganWeapons.Axe::new);
    /**
     * Spear and halberd come from two factory methods of the same class.
     */
    public static final DeferredItem<Item> MORGAN_SPEAR =
            Fate_tensura_addon.ITEMS.register("morgan_spear", MorganWeapons.Spear::spear);
    public static final DeferredItem<Item> MORGAN_HALBERD =
            Fate_tensura_addon.ITEMS.register("morgan_halberd", MorganWeapons.Spear::halberd);

    /**
     * The block items below reuse their block's id, for example "wall_of_light", so each item and
     * its block share one name.
     */
    public static final DeferredItem<Item> MORGAN_STAFF = Fate_tensura_addon.ITEMS.register("morgan_staff", MorganStaffItem::new);

    /** Water mirror block item; single stack, EPIC rarity. */
    public static final DeferredItem<Item> WATER_MIRROR = Fate_tensura_addon.ITEMS.register(
            "water_mirror",
            () -> new BlockItem(MorganBlocks.WATER_MIRROR.get(),
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    /** Monitor mirror block item; stacks to 16. */
    public static final DeferredItem<Item> MONITOR_MIRROR = Fate_tensura_addon.ITEMS.register(
            "monitor_mirror",
            () -> new BlockItem(MorganBlocks.MONITOR_MIRROR.get(),
                    new Item.Properties().stacksTo(16).rarity(Rarity.RARE)));

    /** Wall of light block item; single stack, EPIC rarity. */
    public static final DeferredItem<Item> WALL_OF_LIGHT = Fate_tensura_addon.ITEMS.register(
            "wall_of_light",
            () -> new BlockItem(MorganBlocks.WALL_TOWER.get(),
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    /** Norwich mirror block item; single stack, EPIC rarity. */
    public static final DeferredItem<Item> NORWICH = Fate_tensura_addon.ITEMS.register(
            "water_mirror_norwich",
            () -> new BlockItem(MorganBlocks.NORWICH.get(),
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    /** Force-load the class (registry registration happens on first touch). */
    public static void init() {}

    /** Morgan's five weapons. */
    public static final List<DeferredItem<Item>> ARMAMENT =
            List.of(MORGAN_SWORD, MORGAN_AXE, MORGAN_SPEAR, MORGAN_HALBERD, MORGAN_STAFF);
}
