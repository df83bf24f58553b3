package org.cyvitix.fate_tensura_addon.item.magus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** The Otherworld guide is an item of the add-on, listed in its items tab with the family guides. */
class OtherworldGuideItemTest {

    @Test
    void theOtherworldGuideIsRegisteredAndSortedIntoTheItemsTab() {
        Started.get();
        Item guide = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(Fate_tensura_addon.MODID, "otherworld_guide"));
        assertInstanceOf(OtherworldGuideItem.class, guide);
        // The tabs list the entries of the add-on's item register, each in the tab tabOf names.
        assertTrue(Fate_tensura_addon.ITEMS.getEntries().stream().anyMatch(entry -> entry.get() == guide));
        assertEquals(Fate_tensura_addon.TabKind.ITEMS, Fate_tensura_addon.tabOf(guide));
    }
}
