/*
 * Registers a spear line and a shield line in four tiers each, pairing every tier of one with the
 * same tier of the other, and collects both lines for crafting checks. The lists keep holders, not
 * items, so building them during class loading works; items are resolved only when
 * craftedByHimOnly runs.
 */
package org.cyvitix.fate_tensura_addon.registry.leonidas;

import io.github.manasmods.tensura.item.TensuraToolTiers;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Tiers;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.item.leonidas.AspisItem;
import org.cyvitix.fate_tensura_addon.item.leonidas.DoryItem;

/** [Dory] und [Aspis] jeweils in vier Stufen, von Eisen bis Pure Magisteel. */
public final class LeonidasItems {

    private LeonidasItems() {
    }

    /**
     * Each spear gets a tool tier plus a name string; in every entry the string equals the
     * registry id, so renaming one means checking the other.
     */
    public static final DeferredItem<Item> DORY = Fate_tensura_addon.ITEMS.register("dory",
            () -> new DoryItem(Tiers.IRON, "dory"));
    public static final DeferredItem<Item> LOW_MAGISTEEL_DORY = Fate_tensura_addon.ITEMS.register("low_magisteel_dory",
            () -> new DoryItem(TensuraToolTiers.LOW_MAGISTEEL, "low_magisteel_dory"));
    public static final DeferredItem<Item> HIGH_MAGISTEEL_DORY = Fate_tensura_addon.ITEMS.register("high_magisteel_dory",
            () -> new DoryItem(TensuraToolTiers.HIGH_MAGISTEEL, "high_magisteel_dory"));
    public static final DeferredItem<Item> PURE_MAGISTEEL_DORY = Fate_tensura_addon.ITEMS.register("pure_magisteel_dory",
            () -> new DoryItem(TensuraToolTiers.PURE_MAGISTEEL, "pure_magisteel_dory"));

    /**
     * Both numeric arguments rise with the tier, from 500 and 2.0 here up to 3000 and 6.0 for the
     * pure magisteel shield.
     */
    public static final DeferredItem<Item> ASPIS = Fate_tensura_addon.ITEMS.register("aspis",
            () -> new AspisItem(500, 2.0, "aspis"));
    public static final DeferredItem<Item> LOW_MAGISTEEL_ASPIS = Fate_tensura_addon.ITEMS.register("low_magisteel_aspis",
            () -> new AspisItem(900, 3.0, "low_magisteel_aspis"));
    public static final DeferredItem<Item> HIGH_MAGISTEEL_ASPIS = Fate_tensura_addon.ITEMS.register("high_magisteel_aspis",
            () -> new AspisItem(1600, 4.0, "high_magisteel_aspis"));
    public static final DeferredItem<Item> PURE_MAGISTEEL_ASPIS = Fate_tensura_addon.ITEMS.register("pure_magisteel_aspis",
            () -> new AspisItem(3000, 6.0, "pure_magisteel_aspis"));

    /**
     * Ordered from iron up to pure magisteel, matching ASPIDES index by index, so index 3 is the
     * top tier in both lists.
     */
    public static final List<DeferredItem<Item>> DORIES = List.of(DORY, LOW_MAGISTEEL_DORY,
            HIGH_MAGISTEEL_DORY, PURE_MAGISTEEL_DORY);
    public static final List<DeferredItem<Item>> ASPIDES = List.of(ASPIS, LOW_MAGISTEEL_ASPIS,
            HIGH_MAGISTEEL_ASPIS, PURE_MAGISTEEL_ASPIS);

    public static Set<Item> craftedByHimOnly() {
        // Concatenates both holder lists, resolves each holder and collects into a set; with eight
        // distinct registrations the result has eight items, and the set keeps no tier order.
        return Stream.concat(DORIES.stream(), ASPIDES.stream())
                .map(DeferredHolder::get)
                .collect(Collectors.toSet());
    }

    /**
     * Calling this loads the class so the static register calls above run before registration.
     */
    public static void init() {
    }
}
