package org.cyvitix.fate_tensura_addon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import net.minecraft.world.item.Items;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** The common config the mod registers is loaded into Config's fields when the loader announces it. */
class ConfigTest {

    @Test
    void theLoadedConfigHoldsTheDefaultsWithItemIdsResolvedToItems() {
        Started.get();
        assertTrue(Config.logDirtBlock);
        assertEquals(42, Config.magicNumber);
        assertEquals("The magic number is... ", Config.magicNumberIntroduction);
        assertEquals(Set.of(Items.IRON_INGOT), Config.items);
    }
}
