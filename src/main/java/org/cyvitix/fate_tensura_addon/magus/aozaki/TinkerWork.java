/*
 * Each constant describes one item made in a workshop, given as tier, cost string, work ticks,
 * yield and metal flag, and served through the Carving methods. The cost string is parsed into
 * PuppetPart.Cost entries on the first costs() call and cached on the constant. result() builds
 * the finished stack: two constants make special items, and every other one is looked up in the
 * item registry under this mod's namespace by its id.
 */
package org.cyvitix.fate_tensura_addon.magus.aozaki;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.cyvitix.fate_tensura_addon.item.aozaki.SealedBoxItem;
import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;

/** Tinker items made in a workshop: tier, material cost, work ticks, yield and whether the work is metal. */
public enum TinkerWork implements Carving {
    /**
     * Constructor order is tier, cost, ticks, yield, metal. Each cost entry is written as
     * "id*count" and entries are separated by commas. RUNE_CIGARETTES is the only constant with a
     * yield above one.
     */
    MYSTIC_EYE_KILLERS(2, "tensura:high_quality_magic_crystal*2,minecraft:glass_pane*2,minecraft:iron_nugget*6,minecraft:lapis_lazuli*4", 400, 1, false),
    TOUKOS_GLASSES(2, "tensura:high_quality_magic_crystal*1,minecraft:glass_pane*2,minecraft:gold_nugget*4", 300, 1, false),
    PROSTHETIC_ARM(2, "tensura:element_core_empty*1,minecraft:iron_ingot*6,minecraft:gold_ingot*2,minecraft:redstone*4", 600, 1, true),
    MAGIC_PHONE(2, "minecraft:copper_ingot*4,minecraft:redstone*4,minecraft:amethyst_shard*2,minecraft:glass_pane*1", 400, 1, true),
    COMPRESSED_SPACE_BOX(2, "tensura:warp_core*1,minecraft:gold_ingot*4,#minecraft:planks*4,minecraft:obsidian*2", 800, 1, false),
    SALAMANDER_GLOVES(2, "tensura:fire_elemental_shard*4,minecraft:leather*4,minecraft:magma_cream*2", 400, 1, false),
    RUNE_CIGARETTES(2, "tensura:hipokute_grass*2,tensura:baffledil*1,minecraft:paper*4", 160, 8, false),
    CRYSTAL_DAMSELFLY(2, "tensura:medium_quality_magic_crystal*2,tensura:low_magisteel_nugget*4,minecraft:glass_pane*2", 400, 1, false),
    EYE_COPY(2, "fate_tensura_addon:extracted_mystic_eye*1,tensura:magic_stone*1,tensura:slime_core*1,minecraft:glass_bottle*1", 600, 1, false),
    PUPPET_CASE(2, "#minecraft:planks*6,minecraft:leather*4,minecraft:gold_ingot*2,tensura:low_quality_magic_crystal*1", 400, 1, false),
    PROJECTOR_CASE(3, "minecraft:leather*6,tensura:high_magisteel_ingot*2,minecraft:spyglass*1,tensura:fire_elemental_shard*4", 900, 1, true),
    BIRD_PROJECTOR(3, "minecraft:phantom_membrane*4,tensura:low_magisteel_ingot*2,minecraft:spyglass*1,tensura:fire_elemental_shard*2", 700, 1, true),
    SEALED_BOX(3, "tensura:high_quality_magic_crystal*4,minecraft:echo_shard*4,minecraft:netherite_scrap*2,minecraft:dark_oak_planks*8", 2400, 1, false);

    private final int tier;
    private final int ticks;
    private final int yield;
    private final String cost;
    private final boolean metal;
    /**
     * Stays null until the first costs() call fills it.
     */
    private List<PuppetPart.Cost> costs;

    TinkerWork(int tier, String cost, int ticks, int yield, boolean metal) {
        this.tier = tier;
        this.cost = cost;
        this.ticks = ticks;
        this.yield = yield;
        this.metal = metal;
    }

    @Override
    public String id() {
        // For example, MAGIC_PHONE gives "magic_phone". Locale.ROOT keeps the lowercasing the same
        // whatever the default locale is, so the id always matches the registry path.
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public int tier() {
        return tier;
    }

    @Override
    public List<PuppetPart.Cost> costs() {
        // Only the first call parses the cost string; later calls return the same list object.
        if (costs == null) {
            costs = PuppetPart.parse(cost);
        }
        return costs;
    }

    @Override
    public int ticks() {
        return ticks;
    }

    @Override
    public int yield() {
        return yield;
    }

    @Override
    public boolean metal() {
        return metal;
    }

    @Override
    public ItemStack result() {
        // EYE_COPY and SEALED_BOX skip the registry lookup below, so their yield field does not
        // set the stack count here.
        if (this == EYE_COPY) {
            return new ItemStack((ItemLike) AozakiItems.COPIED_MYSTIC_EYE.get());
        }
        if (this == SEALED_BOX) {
            return SealedBoxItem.of(false, 0.0);
        }
        // For example, RUNE_CIGARETTES looks up "fate_tensura_addon:rune_cigarettes" and returns a
        // stack of 8.
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", id())), yield);
    }
}
