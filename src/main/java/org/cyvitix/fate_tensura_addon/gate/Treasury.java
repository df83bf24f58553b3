package org.cyvitix.fate_tensura_addon.gate;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

import org.cyvitix.fate_tensura_addon.item.servant.Catalyst;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;

/**
 * Per-player Gate of Babylon storage, kept in the player's persisted data.
 * The treasury rank is derived from the relics and riches it holds.
 */
public final class Treasury {

    /** Slots on one page of the treasury menu. */
    public static final int PAGE = 54;

    /**
     * Sub-tag of the player's persisted data holding the item list, the cached rank figures and
     * the seeded flag.
     */
    private static final String KEY = "fate_gate_of_babylon";
    private static final String ITEMS = "Items";

    private Treasury() {}

    /**
     * Returns the live treasury tag, creating and attaching it on first use. getCompound hands
     * back a detached empty tag when the key is missing, so both puts are needed or later writes
     * would be lost.
     */
    private static CompoundTag data(Player player) {
        // PlayerPersisted is the sub-tag the platform carries across death and respawn.
        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
        CompoundTag data = persisted.getCompound(KEY);
        persisted.put(KEY, data);
        player.getPersistentData().put("PlayerPersisted", persisted);
        return data;
    }

    /** The whole treasury, trailing empty slots trimmed. */
    public static List<ItemStack> load(Player player) {
        HolderLookup.Provider registries = player.registryAccess();
        List<ItemStack> out = new ArrayList<>();
        // Empty slots were saved as empty compounds, which parse back to ItemStack.EMPTY, so every
        // stack keeps its slot index.
        for (Tag t : data(player).getList(ITEMS, Tag.TAG_COMPOUND)) {
            out.add(ItemStack.parseOptional(registries, (CompoundTag) t));
        }
        return out;
    }

    /**
     * Persists the items and recomputes the cached rank figures. Trailing empty slots are dropped,
     * but empty slots between stacks are kept so positions survive a reload. Relic stacks in the
     * caller's list are themselves given the owner mark.
     */
    public static void save(Player player, List<ItemStack> items) {
        int end = items.size();
        while (end > 0 && items.get(end - 1).isEmpty()) end--;

        ListTag list = new ListTag();
        HolderLookup.Provider registries = player.registryAccess();
        for (int i = 0; i < end; i++) {
            ItemStack stack = items.get(i);
            // Relics are stamped with the owner's identity when they are saved
            // into the treasury.
            if (!stack.isEmpty() && relic(stack)) mark(stack, player);
            list.add(stack.isEmpty()
                    ? new CompoundTag()
                    : stack.save(registries));
        }
        data(player).put(ITEMS, list);
        // Counting uses the untrimmed list; the dropped tail is empty and adds nothing.
        recount(data(player), items);
    }

    /** Write the owner into the item. Idempotent; re-marking does nothing. */
    public static void mark(ItemStack stack, Player player) {
        String id = player.getUUID().toString();
        CustomData current = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // Skip the write when the mark already matches, leaving the component untouched.
        if (id.equals(current.copyTag().getString(OWNER))) return;
        CustomData.update(DataComponents.CUSTOM_DATA, stack,
                tag -> tag.putString(OWNER, id));
    }

    /** True when the item is marked as owned by {@code player}. */
    public static boolean belongsTo(ItemStack stack, Player player) {
        // No custom data means no owner mark, so the item belongs to nobody.
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && player.getUUID().toString().equals(
                data.copyTag().getString(OWNER));
    }

    /**
     * Put a stack into the treasury. It is first merged into matching stacks,
     * and any rest goes into the first free slot or onto the end.
     */
    public static void add(Player player, ItemStack stack) {
        // The caller's stack is shrunk by whatever is merged, and a copy of the rest is stored. An
        // empty stack stores nothing, but the treasury is still saved and recounted.
        List<ItemStack> items = load(player);

        for (ItemStack held : items) {
            if (stack.isEmpty()) break;
            if (held.isEmpty() || !ItemStack.isSameItemSameComponents(held, stack)) continue;
            if (held.getCount() >= held.getMaxStackSize()) continue;
            // Example: 40 held in a 64-stack and 30 incoming moves 24, leaving 6 for a free slot.
            int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
            held.grow(moved);
            stack.shrink(moved);
        }
        if (!stack.isEmpty()) {
            int free = -1;
            // Reuse the first gap left by removed stacks before growing the list.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isEmpty()) { free = i; break; }
            }
            if (free >= 0) items.set(free, stack.copy());
            else items.add(stack.copy());
        }
        save(player, items);
    }

    /** What can be fired as Barrage: every item in the gate_barrage tag. */
    public static final TagKey<Item> BARRAGE_TAG = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "gate_barrage"));

    /** The Barrage pool for {@code player}: everything they hold that may be fired. */
    public static List<Item> barrage(Player player) {
        List<Item> out = new ArrayList<>();
        // Reads the Held list written by the last save, so the pool reflects stored item types
        // only, ignoring counts and components.
        for (Tag t : data(player).getList(HELD, Tag.TAG_STRING)) {
            Item item = BuiltInRegistries.ITEM.get(
                    ResourceLocation.parse(t.getAsString()));
            if (item.builtInRegistryHolder().is(BARRAGE_TAG)) out.add(item);
        }
        return out;
    }

    /**
     * True when an item of this type was stored at the last save; components and count are
     * ignored.
     */
    public static boolean holds(Player player, Item item) {
        String id = BuiltInRegistries.ITEM.getKey(item).toString();
        for (Tag t : data(player).getList(HELD, Tag.TAG_STRING)) {
            if (t.getAsString().equals(id)) return true;
        }
        return false;
    }

    /**
     * Items that may not be taken out of the treasury. Enkidu Chains are always
     * locked; Ea is locked unless the player has the ea skill.
     */
    public static boolean locked(Player player, ItemStack stack) {
        if (stack.is(MagusBlocks.ENKIDU_CHAINS.get())) return true;
        if (stack.is(MagusBlocks.EA.get())) {
            ManasSkill ea = SkillAPI.getSkillRegistry().get(
                    ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "ea"));
            // If the ea skill is not registered, nobody can take Ea out.
            return ea == null || SkillAPI.getSkillsFrom(player).getSkill(ea).isEmpty();
        }
        return false;
    }

    /**
     * The flag lives in the treasury tag, so it persists along with the items.
     */
    public static boolean seeded(Player player) { return data(player).getBoolean("Seeded"); }
    public static void markSeeded(Player player) { data(player).putBoolean("Seeded", true); }

    /** A relic is any item in the gate_relics tag or any Catalyst. */
    public static boolean relic(ItemStack stack) {
        // Any Catalyst subclass counts, tagged or not.
        return stack.is(RELIC_TAG) || stack.getItem() instanceof Catalyst;
    }

    /** Relics are worth their share of the rank exactly once, whatever the count. */
    public static final TagKey<Item> RELIC_TAG = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "gate_relics"));

    /** Riches per item for vanilla valuables. */
    private static final Map<Item, Double> RICHES_VALUE = Map.ofEntries(
            Map.entry(Items.GOLD_NUGGET, 1 / 180.0), Map.entry(Items.GOLD_INGOT, 1 / 20.0),
            Map.entry(Items.GOLD_BLOCK, 9 / 20.0), Map.entry(Items.RAW_GOLD, 0.04),
            Map.entry(Items.EMERALD, 0.10), Map.entry(Items.EMERALD_BLOCK, 0.90),
            Map.entry(Items.DIAMOND, 0.20), Map.entry(Items.DIAMOND_BLOCK, 1.80),
            Map.entry(Items.NETHERITE_INGOT, 1.00), Map.entry(Items.NETHERITE_BLOCK, 9.0),
            Map.entry(Items.AMETHYST_SHARD, 0.01), Map.entry(Items.LAPIS_LAZULI, 0.01),
            Map.entry(Items.LAPIS_BLOCK, 0.09));

    /** Tensura metals by tier; the value is that of one ingot. */
    private static final Map<String, Double> TENSURA_METAL = Map.of(
            "silver", 0.03, "magic_ore", 0.10, "low_magisteel", 0.15,
            "high_magisteel", 0.30, "mithril", 0.50, "pure_magisteel", 0.60,
            "orichalcum", 0.80, "adamantite", 1.20, "hihiirokane", 2.00);

    /**
     * A complete relic set scores as this many relics, 2 × RELIC_POINTS = 20 points, whatever its
     * size.
     */
    public static final int SET_VALUE = 2;

    /** What {@code stack} adds to the riches of its owner. */
    public static double value(ItemStack stack) {
        // Vanilla table first. Blocks are worth nine ingots or gems, nuggets a ninth, and raw gold
        // 0.8 of an ingot. Example: 64 gold ingots give 64 × 0.05 = 3.2.
        Double known = RICHES_VALUE.get(stack.getItem());
        if (known != null) return known * stack.getCount();
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String path = id.getPath();
        if ("tensura".equals(id.getNamespace())) {
            // Strip the ingot, nugget or block suffix and the raw_ prefix to find the metal tier,
            // so raw_mithril and mithril_block both look up mithril.
            Double metal = TENSURA_METAL.get(path.replaceAll("_(ingot|nugget|block)$", "")
                    .replace("raw_", ""));
            if (metal != null) {
                // A nugget is a ninth of an ingot, a block nine ingots and raw metal 0.8 of one.
                // Example: 10 mithril_nugget give 10 × 0.50 / 9 ≈ 0.56, and one mithril_block
                // gives 4.5.
                double each = path.endsWith("_nugget") ? metal / 9.0
                        : path.endsWith("_block") ? metal * 9.0
                        : path.startsWith("raw_") ? metal * 0.8 : metal;
                return each * stack.getCount();
            }
            // magic_ore_shard strips to no metal tier, so it falls through to these fixed values.
            if (path.equals("magic_ore_shard")) return 0.01 * stack.getCount();
            if (path.equals("magic_stone")) return 0.05 * stack.getCount();
        }
        // Coins are matched by path in any namespace.
        if (path.equals("silver_coin")) return 0.025 * stack.getCount();
        if (path.equals("gold_coin")) return 0.25 * stack.getCount();
        if (path.equals("stellar_gold_coin")) return 2.50 * stack.getCount();
        return 0.0;
    }

    /** Upper bound on the riches counted towards the rank. */
    public static final double RICHES_CAP = 30.0;

    /**
     * Recomputes and caches the held item ids, the relic score, the capped riches and the rank.
     * Relics and held items are counted by item type, so duplicates and stack sizes never raise
     * the score.
     */
    private static void recount(CompoundTag data, List<ItemStack> items) {
        Set<Item> relics = new HashSet<>();
        Set<Item> held = new HashSet<>();
        double riches = 0.0;
        for (ItemStack s : items) {
            if (s.isEmpty()) continue;
            held.add(s.getItem());
            if (relic(s)) relics.add(s.getItem());
            riches += value(s);
        }
        // Set pieces only count once their set is complete, and then as SET_VALUE.
        int relicCount = score(relics);

        ListTag heldList = new ListTag();
        for (Item it : held) heldList.add(StringTag.valueOf(BuiltInRegistries.ITEM.getKey(it).toString()));
        data.put(HELD, heldList);

        // The cap applies before both the points and the stored value, so riches add at most 30
        // points, the worth of three relics.
        riches = Math.min(RICHES_CAP, riches);
        // Each relic is worth RELIC_POINTS; capped riches add on top.
        int points = relicCount * RELIC_POINTS + (int) riches;
        int rank = 0;
        for (int i = 0; i < THRESHOLDS.length; i++) {
            // THRESHOLDS ascend, so this ends on the highest rank reached. Example: 12 relics and
            // 30 riches give 150 points, which is rank 3 (B).
            if (points >= THRESHOLDS[i]) rank = i;
        }
        data.putInt(RANK, rank);
        data.putInt(RELICS, relicCount);
        data.putDouble(RICHES, riches);
    }

    public static int rank(Player player) { return data(player).getInt(RANK); }
    public static int relics(Player player) { return data(player).getInt(RELICS); }
    /**
     * Recomputed from the cached relic score and capped riches, matching the points recount ranked
     * on. Riches are truncated to whole points.
     */
    public static int points(Player player) { return relics(player) * RELIC_POINTS + (int) riches(player); }

    /** Relics owned, whether stored in the treasury or carried in the inventory. */
    public static int relicsOwned(Player player) {
        // Counts across storage, main inventory, armor and offhand. An item found in several
        // places still counts once, and nothing is cached.
        Set<Item> relics = new HashSet<>();
        for (ItemStack s : load(player)) {
            if (!s.isEmpty() && relic(s)) relics.add(s.getItem());
        }
        Inventory inv = player.getInventory();
        for (NonNullList<ItemStack> list : List.of(inv.items, inv.armor, inv.offhand)) {
            for (ItemStack s : list) {
                if (!s.isEmpty() && relic(s)) relics.add(s.getItem());
            }
        }
        return score(relics);
    }

    private static final String RELICS = "Relics";

    /** The relic sets that earn a bonus when complete. */
    public static List<List<Item>> sets() {
        return List.of(
                List.of(MagusBlocks.TREASURY_SHIELD_THORNS.get(), MagusBlocks.TREASURY_SHIELD_FLAME.get(),
                        MagusBlocks.TREASURY_SHIELD_FROST.get(), MagusBlocks.TREASURY_SHIELD_BASTION.get()),
                List.of(MagusBlocks.GOLDEN_SWORD_UNDEAD.get(), MagusBlocks.GOLDEN_SWORD_ARTHROPOD.get(),
                        MagusBlocks.GOLDEN_SWORD_DRAGON.get(), MagusBlocks.GOLDEN_SWORD_DEMON.get(),
                        MagusBlocks.GOLDEN_SWORD_GIANT.get()),
                List.of(MagusBlocks.HOMING_WEAPON.get(), MagusBlocks.HOMING_SWORD.get(),
                        MagusBlocks.HOMING_AXE.get()),
                List.of(MagusBlocks.HYDRA_FLESH.get(), MagusBlocks.HYDRA_SKIN.get(),
                        MagusBlocks.HYDRA_BLOOD.get(), MagusBlocks.HYDRA_VENOM.get(),
                        MagusBlocks.HYDRA_ANTIVENOM.get()));
    }

    /** Distinct relics, where each complete set counts as SET_VALUE instead of its pieces. */
    public static int score(Set<Item> relics) {
        // Start from distinct relics, remove each set's pieces, and add SET_VALUE back only for
        // complete sets, so partial sets score nothing. Example: 9 relics including all 4 shields
        // and 2 golden swords score 9 - 4 + 2 - 2 = 5.
        int count = relics.size();
        for (List<Item> set : sets()) {
            int found = 0;
            for (Item item : set) if (relics.contains(item)) found++;
            count -= found;
            if (found == set.size()) count += SET_VALUE;
        }
        return count;
    }
    public static double riches(Player player) { return data(player).getDouble(RICHES); }

    /** Rank names and the points each one needs. */
    public static final String[] RANKS = {"E", "D", "C", "B", "A", "A+", "A++"};
    /**
     * Points needed for each entry of RANKS, by index. The values must stay ascending and the
     * array must match RANKS in length.
     */
    private static final int[] THRESHOLDS = {0, 20, 60, 120, 200, 300, 400};

    private static final String RANK = "Rank";
    /**
     * Custom-data key of the owner mark, written by mark and read by belongsTo.
     */
    public static final String OWNER = "fate_treasury_owner";
    private static final String RICHES = "Riches";
    private static final String SEEDED = "Seeded";
    private static final String HELD = "Held";
    /**
     * Points per relic in the score; one complete set is worth SET_VALUE of these.
     */
    public static final int RELIC_POINTS = 10;
}
