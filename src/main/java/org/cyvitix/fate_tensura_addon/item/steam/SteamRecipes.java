/*
 * Holds a fixed table of steam-workshop recipes and the player-side checks needed to craft one. A
 * caller looks a recipe up by id in ALL, can test nearSmithingTable around a position, checks
 * hasMaterials and only then calls takeMaterials. Both material methods skip all work for creative
 * players. Each Cost decides on its own which stacks count, either one exact item or any item in a
 * tag. count and takeMaterials both walk the main inventory and then the offhand, so the stacks
 * counted are the same ones consumed.
 */
package org.cyvitix.fate_tensura_addon.item.steam;

import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.jetbrains.annotations.Nullable;

/**
 * Recipe data for the steam workshop: results, material costs and MP cost, plus the inventory
 * checks used when crafting.
 */
public final class SteamRecipes {

    /** Horizontal radius checked for a Smithing Table. */
    public static final int TABLE_RANGE = 6;

    /**
     * The id is the key used by byId and by GATED. The result is a supplier, so the item is only
     * resolved when it is needed. The materials are checked in list order. The mp cost is carried
     * with the recipe but is not read anywhere in this class.
     */
    public record Recipe(String id, Supplier<Item> result, List<Cost> materials, double mp) {}

    /**
     * A material cost: if {@code any} is non-null the player can satisfy it with ANY member of that
     * item tag (used for coal — coal/charcoal are interchangeable, COALS is their vanilla tag);
     * otherwise it matches that exact item.
     */
    public record Cost(Supplier<Item> item, int count, @Nullable TagKey<Item> any) {
        /**
         * When a tag is set it replaces the exact-item check entirely, and the item supplier is
         * ignored for matching.
         */
        public boolean matches(ItemStack s) {
            return any != null ? s.is(any) : s.is(item.get());
        }
        /** Null = match the exact item. */
        @Nullable
        public TagKey<Item> any() { return any; }
    }

    /**
     * Result items come from suppliers, so building this list does not resolve any of them.
     * Reactor costs made by r(n) and crystal costs made by t(...) sit in the same material list as
     * plain items and are checked the same way.
     */
    public static final List<Recipe> ALL = List.of(
            new Recipe("steam_drill", Fate_tensura_addon.STEAM_DRILL,
                    List.of(c(Items.IRON_INGOT, 6), c(Items.COPPER_INGOT, 4), c(Items.REDSTONE, 4), c(Items.COAL, 4)), 5000),
            new Recipe("steam_power_sword", Fate_tensura_addon.STEAM_POWER_SWORD,
                    List.of(c(Items.IRON_INGOT, 8), c(Items.COPPER_INGOT, 2), c(Items.COAL, 4)), 5000),
            new Recipe("steam_chainsaw", Fate_tensura_addon.STEAM_CHAINSAW,
                    List.of(c(Items.IRON_INGOT, 6), c(Items.COPPER_INGOT, 4), c(Items.COAL, 4)), 5000),
            new Recipe("steam_tractor", Fate_tensura_addon.STEAM_TRACTOR,
                    List.of(c(Items.IRON_INGOT, 6), c(Items.COPPER_INGOT, 6), c(Items.COAL, 4), c(Items.WHEAT_SEEDS, 4)), 5000),
            new Recipe("steam_gun", Fate_tensura_addon.STEAM_GUN,
                    List.of(c(Items.IRON_INGOT, 6), c(Items.COPPER_INGOT, 4), c(Items.GUNPOWDER, 4), c(Items.REDSTONE, 2)), 8000),
            new Recipe("mining_station", () -> Fate_tensura_addon.MINING_STATION_ITEM.get(),
                    List.of(c(Items.IRON_INGOT, 8), c(Items.COPPER_BLOCK, 2), c(Items.FURNACE, 1), c(Items.IRON_PICKAXE, 1)), 8000),
            new Recipe("lumber_station", () -> Fate_tensura_addon.LUMBER_STATION_ITEM.get(),
                    List.of(c(Items.IRON_INGOT, 8), c(Items.COPPER_BLOCK, 2), c(Items.FURNACE, 1), c(Items.IRON_AXE, 1)), 8000),
            new Recipe("farming_station", () -> Fate_tensura_addon.FARMING_STATION_ITEM.get(),
                    List.of(c(Items.IRON_INGOT, 8), c(Items.COPPER_BLOCK, 2), c(Items.FURNACE, 1), c(Items.IRON_HOE, 1)), 8000),
            new Recipe("guard_post", () -> Fate_tensura_addon.GUARD_POST_ITEM.get(),
                    List.of(c(Items.IRON_INGOT, 8), c(Items.COPPER_BLOCK, 2), c(Items.IRON_SWORD, 1)), 6000),
            new Recipe("steam_reactor", Fate_tensura_addon.STEAM_REACTOR,
                    List.of(c(Items.IRON_BLOCK, 2), c(Items.COPPER_BLOCK, 2), c(Items.REDSTONE_BLOCK, 1), c(Items.BLAZE_ROD, 4)), 20000),
            // Helter Skelter cores (metal + fuel + one reactor each).
            new Recipe("helter_skelter_core_bronze", Fate_tensura_addon.HELTER_SKELTER_CORE_BRONZE,
                    List.of(c(Items.COPPER_INGOT, 12), c(Items.IRON_INGOT, 2), c(Items.COAL, 4), r(1)), 2000),
            new Recipe("helter_skelter_core_silver", Fate_tensura_addon.HELTER_SKELTER_CORE_SILVER,
                    List.of(c(Items.IRON_INGOT, 12), c(Items.COPPER_BLOCK, 1), c(Items.COAL_BLOCK, 1), r(1)), 5000),
            new Recipe("helter_skelter_core_gold", Fate_tensura_addon.HELTER_SKELTER_CORE_GOLD,
                    List.of(c(Items.GOLD_INGOT, 12), c(Items.IRON_BLOCK, 2), c(Items.COAL_BLOCK, 2), r(1)), 10000),
            // Armor plating MK I–III.
            new Recipe("armor_plating_mk1", Fate_tensura_addon.ARMOR_PLATING_MK1,
                    List.of(c(Items.IRON_BLOCK, 6), c(Items.COPPER_BLOCK, 4), c(Items.COAL_BLOCK, 2)), 10000),
            new Recipe("armor_plating_mk2", Fate_tensura_addon.ARMOR_PLATING_MK2,
                    List.of(c(Items.DIAMOND, 8), c(Items.IRON_BLOCK, 4), c(Items.COAL_BLOCK, 4)), 50000),
            new Recipe("armor_plating_mk3", Fate_tensura_addon.ARMOR_PLATING_MK3,
                    List.of(c(Items.NETHERITE_INGOT, 4), c(Items.DIAMOND_BLOCK, 2), c(Items.COAL_BLOCK, 8)), 200000),
            // Angrboda steam engine — listed in GATED.
            new Recipe("steam_engine_angrboda", Fate_tensura_addon.STEAM_ENGINE_ANGRBODA_ITEM,
                    List.of(r(4), c(Items.IRON_BLOCK, 16), c(Items.COPPER_BLOCK, 8),
                            c(Items.BLAST_FURNACE, 4), c(Items.GOLD_BLOCK, 2)), 500000),
            // Modules and station upgrades.
            new Recipe("furnace_module", Fate_tensura_addon.FURNACE_MODULE,
                    List.of(c(Items.FURNACE, 4), c(Items.IRON_BLOCK, 2), c(Items.COPPER_BLOCK, 2), c(Items.BLAZE_ROD, 2)), 30000),
            new Recipe("storage_module", Fate_tensura_addon.STORAGE_MODULE,
                    List.of(c(Items.CHEST, 8), c(Items.IRON_BLOCK, 2), c(Items.COPPER_BLOCK, 2)), 25000),
            new Recipe("network_module", Fate_tensura_addon.NETWORK_MODULE,
                    List.of(c(Items.REDSTONE_BLOCK, 4), c(Items.ENDER_PEARL, 4), c(Items.COPPER_BLOCK, 4)), 40000),
            new Recipe("cooking_module", Fate_tensura_addon.COOKING_MODULE,
                    List.of(c(Items.SMOKER, 4), c(Items.CAMPFIRE, 2), c(Items.IRON_BLOCK, 1)), 25000),
            new Recipe("grinding_module", Fate_tensura_addon.GRINDING_MODULE,
                    List.of(c(Items.GRINDSTONE, 4), c(Items.IRON_BLOCK, 2), c(Items.DIAMOND, 2)), 30000),
            new Recipe("silver_assembly_module", Fate_tensura_addon.SILVER_ASSEMBLY_MODULE,
                    List.of(r(1), c(Items.IRON_BLOCK, 8), c(Items.COPPER_BLOCK, 4)), 80000),
            new Recipe("gold_assembly_module", Fate_tensura_addon.GOLD_ASSEMBLY_MODULE,
                    List.of(r(2), c(Items.GOLD_BLOCK, 8), c(Items.DIAMOND, 4)), 200000),
            new Recipe("trash_module", Fate_tensura_addon.TRASH_MODULE,
                    List.of(c(Items.LAVA_BUCKET, 1), c(Items.OBSIDIAN, 4), c(Items.IRON_BLOCK, 2)), 15000),
            new Recipe("station_expansion", Fate_tensura_addon.STATION_EXPANSION,
                    List.of(c(Items.IRON_BLOCK, 4), c(Items.COPPER_BLOCK, 4), c(Items.REDSTONE_BLOCK, 2)), 20000),
            // Rails and transport.
            new Recipe("steam_locomotive", Fate_tensura_addon.STEAM_LOCOMOTIVE,
                    List.of(r(1), c(Items.IRON_BLOCK, 6), c(Items.COPPER_BLOCK, 4), c(Items.COAL_BLOCK, 2), c(Items.MINECART, 1)), 60000),
            new Recipe("locomotive_depot", Fate_tensura_addon.LOCOMOTIVE_DEPOT_ITEM,
                    List.of(r(1), c(Items.IRON_BLOCK, 8), c(Items.COPPER_BLOCK, 4), c(Items.BRICKS, 32), c(Items.RAIL, 16)), 100000),
            new Recipe("steam_junction_rail", () -> Fate_tensura_addon.STEAM_JUNCTION_RAIL_ITEM.get(),
                    List.of(c(Items.IRON_INGOT, 6), c(Items.COPPER_INGOT, 2), c(Items.REDSTONE, 2)), 1000),
            new Recipe("steam_platform", () -> Fate_tensura_addon.STEAM_PLATFORM_ITEM.get(),
                    List.of(c(Items.IRON_INGOT, 4), c(Items.COPPER_INGOT, 4), c(Items.LANTERN, 1)), 3000),
            new Recipe("compost_module", Fate_tensura_addon.COMPOST_MODULE,
                    List.of(c(Items.COMPOSTER, 4), c(Items.BONE_BLOCK, 2), c(Items.IRON_BLOCK, 1)), 20000),
            // Hipokute greenhouse — needs Tensura magic crystals.
            new Recipe("hipokute_greenhouse", Fate_tensura_addon.HIPOKUTE_GREENHOUSE,
                    List.of(c(Items.GLASS, 16), c(Items.GOLD_INGOT, 8), c(Items.WATER_BUCKET, 1),
                            t("medium_quality_magic_crystal", 4)), 60000),
            new Recipe("medicine_module", Fate_tensura_addon.MEDICINE_MODULE,
                    List.of(r(2), c(Items.IRON_BLOCK, 8), c(Items.GOLD_BLOCK, 4), c(Items.BREWING_STAND, 2),
                            c(Items.GOLDEN_APPLE, 4), c(Items.GLISTERING_MELON_SLICE, 8)), 150000)
    );

    /**
     * This class only has static members and cannot be instantiated.
     */
    private SteamRecipes() {}

    // Helper constructors keep ALL above readable. Coal also accepts anything under #minecraft:coals;
    // every other material matches one exact item.
    private static Cost c(Item it, int n) {
        // Only Items.COAL is widened to the coals tag. For example, COAL_BLOCK or any other item
        // still matches just itself.
        return it == Items.COAL ? new Cost(() -> it, n, ItemTags.COALS) : new Cost(() -> it, n, null);
    }
    /** An item from the tensura namespace, looked up in the registry when needed. */
    private static Cost t(String path, int n) {
        // The id is built from the "tensura" namespace and the given path, once per call to t.
        var rl = ResourceLocation.fromNamespaceAndPath("tensura", path);
        // The registry lookup runs inside the supplier, so it happens each time the cost is
        // matched rather than when ALL is built.
        return new Cost(() -> BuiltInRegistries.ITEM.get(rl), n, null);
    }
    /** {@code n} steam reactors. */
    private static Cost r(int n) { return new Cost(Fate_tensura_addon.STEAM_REACTOR, n, null); }

    /** Ids of gated recipes. */
    public static final Set<String> GATED = Set.of("steam_engine_angrboda");

    @Nullable
    public static Recipe byId(String id) {
        // Does a linear scan and returns the first recipe whose id equals the argument.
        for (Recipe r : ALL) if (r.id().equals(id)) return r;
        // An unknown id gives null, so callers must check the result before using it.
        return null;
    }

    /** True if a Smithing Table is within {@link #TABLE_RANGE} horizontally (3 vertically) of {@code around}. */
    public static boolean nearSmithingTable(Level level, BlockPos around) {
        // The box is inclusive on both corners: 13 by 13 blocks horizontally and 7 blocks
        // vertically, which is 1183 positions scanned in the worst case.
        for (BlockPos p : BlockPos.betweenClosed(around.offset(-TABLE_RANGE, -3, -TABLE_RANGE), around.offset(TABLE_RANGE, 3, TABLE_RANGE))) {
            // Returns on the first smithing table found, so a table near the start of the scan
            // ends the loop early.
            if (level.getBlockState(p).is(Blocks.SMITHING_TABLE)) return true;
        }
        // No position in the box held a smithing table.
        return false;
    }

    /** Count satisfying {@code c} in the player's main inventory + offhand. */
    public static int count(Player player, Cost c) {
        int n = 0;
        Inventory inv = player.getInventory();
        // Only the main item list and the offhand are scanned, so armor slots never count toward a
        // cost.
        for (NonNullList<ItemStack> list : List.of(inv.items, inv.offhand)) {
            // Whole stack counts are added up. For example, 3 coal in the main inventory and 2
            // charcoal in the offhand give 5 toward a tag-based coal cost.
            for (ItemStack s : list) if (c.matches(s)) n += s.getCount();
        }
        return n;
    }

    /** Creative is free; otherwise every material cost must be covered. */
    public static boolean hasMaterials(Player player, Recipe r) {
        // Creative mode passes even with an empty inventory.
        if (player.getAbilities().instabuild) return true;
        // Each cost is counted on its own against the full inventory.
        for (Cost c : r.materials()) if (count(player, c) < c.count()) return false;
        return true;
    }

    /** Consume the materials (no-op in creative). Only call after {@link #hasMaterials} returned true. */
    public static void takeMaterials(Player player, Recipe r) {
        // Nothing is removed in creative mode, which matches hasMaterials always passing there.
        if (player.getAbilities().instabuild) return;
        Inventory inv = player.getInventory();
        // The costs are consumed one after another, each with its own remaining count.
        for (Cost c : r.materials()) {
            // left holds how many items this cost still needs. It only goes down as stacks are
            // shrunk.
            int left = c.count();
            // Main inventory slots are drained in index order before the offhand, the same order
            // that count uses.
            for (NonNullList<ItemStack> list : List.of(inv.items, inv.offhand)) {
                for (ItemStack s : list) {
                    // Once this cost is covered the inner loop stops. If it stops in the main
                    // list, the offhand loop then exits on its first stack.
                    if (left <= 0) break;
                    if (!c.matches(s)) continue;
                    // Takes no more than the stack holds. For example, with 4 needed and a stack
                    // of 3, take is 3 and left becomes 1, which the next matching stack then
                    // covers.
                    int take = Math.min(left, s.getCount());
                    // The stack is shrunk in place, so the change goes straight into the player's
                    // inventory list.
                    s.shrink(take);
                    left -= take;
                }
            }
        }
    }
}
