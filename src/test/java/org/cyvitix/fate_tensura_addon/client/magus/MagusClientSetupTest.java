package org.cyvitix.fate_tensura_addon.client.magus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.world.inventory.MenuType;
import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** The client setup pairs the puppet menus with their screens when the loader posts RegisterMenuScreensEvent. */
class MagusClientSetupTest {

    @Test
    void thePuppetMenusAlreadyHaveTheirScreens() {
        Started.get();
        for (MenuType<?> type : new MenuType<?>[] {AozakiItems.PUPPET_WORKBENCH_MENU.get(), AozakiItems.PUPPET_STAND_MENU.get()}) {
            // A second screen for a menu type is refused, so the refusal shows the first one is in place.
            IllegalStateException refused = assertThrows(IllegalStateException.class,
                    () -> MenuScreens.register(type, (menu, inventory, title) -> null));
            assertEquals("Duplicate screen registration for " + type, refused.getMessage());
        }
    }
}
