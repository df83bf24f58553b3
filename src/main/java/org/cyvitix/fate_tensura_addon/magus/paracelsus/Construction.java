package org.cyvitix.fate_tensura_addon.magus.paracelsus;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.magus.tohsaka.GemKind;
import org.cyvitix.fate_tensura_addon.registry.paracelsus.ParacelsusItems;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.jetbrains.annotations.Nullable;

/**
 * Paracelsus's workshop production: flasks, artificial spirits, element cores, the
 * Philosopher's Stone, the Sword of Paracelsus, Tensura schematics and gem jewels,
 * each bought for a cost.
 */
public final class Construction {
    /**
     * Category indices 0 to 2 for schematics, jewels and works. Keep the three values distinct.
     */
    public static final int SCHEMATICS = 0;
    public static final int JEWELS = 1;
    public static final int WORKS = 2;
    public static final double JEWEL_COST = 1500.0;
    public static final double GREATER_JEWEL_COST = 30000.0;
    public static final int BATCH = 8;

    private Construction() {}

    /** One work: a cost and optionally the skill that makes it manufacturable. */
    public record Work(Supplier<? extends Item> item, double cost, @Nullable Supplier<? extends ManasSkill> skill,
                       List<Need> needs) {
        /**
         * A work built this way has no material preconditions, only its cost and optional skill.
         */
        public Work(Supplier<? extends Item> item, double cost, @Nullable Supplier<? extends ManasSkill> skill) {
            this(item, cost, skill, List.of());
        }

        @Nullable
        public Supplier<? extends ManasSkill> skill() {
            return skill;
        }
    }

    /** A crafting precondition: enough of one material must be carried. */
    public record Need(java.util.function.Predicate<net.minecraft.world.item.ItemStack> matches, int count,
                       Supplier<Component> name) {
        /**
         * The item is looked up by id each time the predicate or name is used, not once here.
         */
        public static Need of(String tensuraItem, int count) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", tensuraItem);
            return new Need(s -> s.is(net.minecraft.core.registries.BuiltInRegistries.ITEM.get(id)), count,
                    () -> net.minecraft.core.registries.BuiltInRegistries.ITEM.get(id).getDescription());
        }

        /**
         * Sums stack counts over every slot the inventory reports through getContainerSize, not
         * just the hotbar.
         */
        public int carried(Player player) {
            int n = 0;
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                net.minecraft.world.item.ItemStack stack = player.getInventory().getItem(i);
                if (matches.test(stack)) {
                    n += stack.getCount();
                }
            }
            return n;
        }

        /** Consumes up to the needed count of matching items from the inventory. */
        public void take(Player player) {
            // Stops once the count is reached. If fewer are carried, everything matching is taken
            // without error, so callers should first check that carried() is at least count.
            int left = count;
            for (int i = 0; i < player.getInventory().getContainerSize() && left > 0; i++) {
                net.minecraft.world.item.ItemStack stack = player.getInventory().getItem(i);
                if (matches.test(stack)) {
                    int t = Math.min(left, stack.getCount());
                    stack.shrink(t);
                    left -= t;
                }
            }
        }
    }

    private static List<Work> allWorks() {
        List<Work> list = new ArrayList<>();

        // With no skill, the homunculus flask is offered to every entity.
        list.add(new Work(ParacelsusItems.HOMUNCULUS_FLASK, 20000.0, null));
        list.add(new Work(ParacelsusItems.ARTIFICIAL_SPIRIT, 15000.0, PersonalFateSkill.ELEMENTAL));
        // One 25000 core work per element, in enum order, all gated by the same skill.
        for (ElementKind kind : ElementKind.values()) {
            list.add(new Work(kind::core, 25000.0, PersonalFateSkill.ELEMENTAL));
        }
        list.add(new Work(ParacelsusItems.PHILOSOPHERS_STONE, 100000.0, PersonalFateSkill.PHILOSOPHERS_STONE));
        // Besides its skill, the sword needs a Philosopher's Stone of grade 1 or higher plus three
        // Tensura materials.
        list.add(new Work(ParacelsusItems.SWORD_OF_PARACELSUS, 500000.0, NoblePhantasmFateSkill.SWORD_OF_PARACELSUS,
                List.of(new Need(s -> PhilosophersStone.is(s) && PhilosophersStone.grade(s) >= 1, 1,
                                () -> Component.translatable("item.fate_tensura_addon.philosophers_stone.a_plus")),
                        Need.of("pure_magisteel_ingot", 4),
                        Need.of("hihiirokane_ingot", 2),
                        Need.of("high_quality_magic_crystal", 4))));
        return list;
    }

    /** The works this entity can manufacture: those whose skill it holds, or that need none. */
    public static List<Work> works(LivingEntity entity) {
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        // The list is rebuilt on every call. A null skill passes the filter for any entity.
        return allWorks().stream()
                .filter(w -> w.skill() == null || skills.getSkill(w.skill().get()).isPresent())
                .toList();
    }

    // ------------------------------------------------------------------
    // Schematics
    // ------------------------------------------------------------------

    /** Lazily built, sorted list of Tensura's {@code tensura:*_schematic} items. */
    private static List<Item> schematics;

    public static List<Item> schematics() {
        // Built on the first call and cached for the rest of the run, so the first call must come
        // after the item registry is complete. Items registered later are never seen.
        if (schematics == null) {
            List<Item> list = new ArrayList<>();
            for (Item item : BuiltInRegistries.ITEM) {
                ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
                if (id.getNamespace().equals("tensura") && id.getPath().endsWith("_schematic")) {
                    list.add(item);
                }
            }
            // Sorting by path gives a stable order that does not depend on registry iteration.
            list.sort(Comparator.comparing(i -> BuiltInRegistries.ITEM.getKey(i).getPath()));
            schematics = list;
        }
        return schematics;
    }

    /** Cost of a schematic: the first matching key decides, otherwise a base cost. */
    public static double schematicCost(Item item) {
        String path = BuiltInRegistries.ITEM.getKey(item).getPath();
        // The first key found in the path wins, so a path holding two keys gets the earlier key's
        // cost. For example, "pure_magisteel_sword_schematic" costs 50000, and a path matching no
        // key costs 2000.
        for (int i = 0; i < KEYS.length; i++) {
            if (path.contains(KEYS[i])) {
                return COSTS[i];
            }
        }
        return 2000.0;
    }

    /**
     * Index-aligned with COSTS. Both arrays must keep the same length and order, with more
     * specific and costlier keys placed first.
     */
    private static final String[] KEYS = {
            "hihiirokane", "adamantite", "pure_magisteel", "orichalcum", "spatial_blade",
            "charybdis", "high_magisteel", "mithril", "anti_magic_mask", "dark_set",
            "armorsaurus", "knight_spider", "serpent", "low_magisteel", "web_gun",
            "spider_bows", "diamond", "monster_leather", "silver", "gold"};
    private static final double[] COSTS = {
            80000.0, 60000.0, 50000.0, 40000.0, 40000.0,
            40000.0, 20000.0, 15000.0, 15000.0, 15000.0,
            10000.0, 10000.0, 8000.0, 6000.0, 5000.0,
            5000.0, 5000.0, 4000.0, 3000.0, 3000.0};

    // ------------------------------------------------------------------
    // Jewels
    // ------------------------------------------------------------------

    /** Number of jewel entries: one per gem kind, doubled with the greater tier once mastered. */
    public static int jewelEntries(boolean mastered) {
        // With N gem kinds, this gives N entries, or 2N once mastered.
        return GemKind.values().length * (mastered ? 2 : 1);
    }

    /** Greater half: each gem's greater tier, after all lesser ones (same order). */
    public static boolean greater(int index) {
        // Indices from 0 to N-1 are the lesser tiers and N to 2N-1 the greater tiers, in the same
        // gem order.
        return index >= GemKind.values().length;
    }

    /** The crafted result: the matching gem, at tier 2 when greater. */
    public static ItemStack jewel(int index) {
        // The modulo maps a greater index back to its gem. For example, index N+2 gives gem 2 at
        // tier 2.
        GemKind kind = GemKind.values()[index % GemKind.values().length];
        return new ItemStack(kind.atTier(greater(index) ? 2 : 1));
    }

    /** Cost of a jewel entry, far heavier for the greater tier. */
    public static double jewelCost(int index) {
        // A greater jewel costs twenty times a lesser one, 30000 against 1500.
        return greater(index) ? GREATER_JEWEL_COST : JEWEL_COST;
    }
}
