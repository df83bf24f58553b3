/*
 * Looks up each id in EXPECTED in the item registry and requires it to be an ArmorItem. It then
 * sums the armor and armor-toughness modifiers that a fresh stack applies in that item's own
 * equipment slot. Each sum must equal the table's pair exactly, so a missing modifier, a modifier
 * in another slot, or a doubled one all show up as a mismatch.
 */
package org.cyvitix.fate_tensura_addon.registry.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Each registered armor piece gives, in its own slot, the defense and toughness its material declares. */
class AllArmorMaterialsTest {

    /** Item id → {armor, toughness}, from the (boots, leggings, chestplate, helmet) values in AllArmorMaterials. */
    private static final Map<String, double[]> EXPECTED = Map.ofEntries(
            Map.entry("kundala", new double[]{4, 4}), Map.entry("kavacha", new double[]{9, 4}),
            Map.entry("kavacha_greaves", new double[]{7, 4}), Map.entry("kavacha_boots", new double[]{4, 4}),
            Map.entry("curruid_helmet", new double[]{3, 3}), Map.entry("curruid_chestplate", new double[]{8, 3}),
            Map.entry("curruid_leggings", new double[]{6, 3}), Map.entry("curruid_boots", new double[]{3, 3}),
            Map.entry("tatenashi_helmet", new double[]{3, 3}), Map.entry("tatenashi_chestplate", new double[]{8, 3}),
            Map.entry("tatenashi_leggings", new double[]{6, 3}), Map.entry("tatenashi_boots", new double[]{3, 3}),
            Map.entry("spirit_limiter_helmet", new double[]{3, 3}), Map.entry("spirit_limiter_chestplate", new double[]{8, 3}),
            Map.entry("spirit_limiter_leggings", new double[]{6, 3}), Map.entry("spirit_limiter_boots", new double[]{3, 3}),
            Map.entry("golden_armor_helmet", new double[]{3, 3}), Map.entry("golden_armor_chestplate", new double[]{8, 3}),
            Map.entry("golden_armor_leggings", new double[]{6, 3}), Map.entry("golden_armor_boots", new double[]{3, 3}),
            Map.entry("hades_cap", new double[]{3, 3}),
            Map.entry("beast_crown", new double[]{3, 1}),
            Map.entry("breaker_gorgon", new double[]{2, 0}));

    @Test
    void everyArmorPieceGivesItsMaterialsDefenseInItsSlot() {
        // The result is discarded; the call only makes sure the game is up and the item registry
        // filled before the lookups.
        Started.get();
        EXPECTED.forEach((id, want) -> {
            // An unknown id yields the registry's default item, which is not an ArmorItem, so this
            // check fails with the id as its message; on success it returns the cast item for the
            // slot lookup.
            ArmorItem item = assertInstanceOf(ArmorItem.class,
                    BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", id)), id);
            // Index 0 collects armor and index 1 toughness; an array is used because the lambda
            // below cannot reassign a local variable.
            double[] got = new double[2];
            // Only modifiers for the item's own slot are visited, and every matching one is added;
            // kavacha, for example, must total 9 armor and 4 toughness.
            new ItemStack(item).forEachModifier(item.getEquipmentSlot(), (attribute, modifier) -> {
                if (attribute.is(Attributes.ARMOR)) got[0] += modifier.amount();
                if (attribute.is(Attributes.ARMOR_TOUGHNESS)) got[1] += modifier.amount();
            });
            // assertEquals on doubles with no delta demands an exact match, which whole-number
            // sums like these meet.
            assertEquals(want[0], got[0], id + " armor");
            assertEquals(want[1], got[1], id + " toughness");
        });
    }
}
