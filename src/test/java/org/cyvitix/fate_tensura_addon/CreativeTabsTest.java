/*
 * Checks the mod's creative tabs once the game has started: each of its six tabs is non-empty, the
 * spawn eggs sit in the egg tab and not in the main tab, and the vanilla building-blocks tab holds
 * exactly one stack, the example block item.
 */
package org.cyvitix.fate_tensura_addon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.registry.padoru.PadoruItems;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

class CreativeTabsTest {

    /**
     * Looks the tab up by id only after Started.get(), then copies its display items into an
     * immutable list.
     */
    private static List<ItemStack> items(ResourceLocation tab) {
        Started.get();
        return List.copyOf(BuiltInRegistries.registry(Registries.CREATIVE_MODE_TAB).get(tab).getDisplayItems());
    }

    /**
     * Matches on the item alone, so stack count and components play no part.
     */
    private static boolean lists(List<ItemStack> items, net.minecraft.world.item.Item item) {
        return items.stream().anyMatch(s -> s.is(item));
    }

    @Test
    void eachOfTheSixTabsListsItsOwnKindAndBuildingBlocksGetsTheExampleBlock() {
        for (String tab : List.of("fate_tab", "fate_weapons", "fate_relics", "fate_magecraft", "fate_blocks", "fate_eggs"))
            assertFalse(items(ResourceLocation.fromNamespaceAndPath(Fate_tensura_addon.MODID, tab)).isEmpty(), tab);

        List<ItemStack> eggs = items(ResourceLocation.fromNamespaceAndPath(Fate_tensura_addon.MODID, "fate_eggs"));
        assertTrue(lists(eggs, PadoruItems.PADORU_SPAWN_EGG.get()));
        assertTrue(lists(eggs, MagusBlocks.NERO_SERVANT_SPAWN_EGG.get()));
        assertFalse(lists(items(ResourceLocation.fromNamespaceAndPath(Fate_tensura_addon.MODID, "fate_tab")),
                PadoruItems.PADORU_SPAWN_EGG.get()));

        List<ItemStack> building = items(CreativeModeTabs.BUILDING_BLOCKS.location());
        // Checking the size first means any extra stack in this tab fails the test.
        assertEquals(1, building.size());
        assertTrue(building.get(0).is(Fate_tensura_addon.EXAMPLE_BLOCK_ITEM.get()));
    }
}
