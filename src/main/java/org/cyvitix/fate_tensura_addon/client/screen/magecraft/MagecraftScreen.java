/*
 * Builds the Magecraft menu's texture locations from one path pattern, exposes fixed tab constants
 * and lets callers test whether a menu screen is showing.
 */
package org.cyvitix.fate_tensura_addon.client.screen.magecraft;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;

/**
 * Shared textures for the Magecraft menu, and a marker for the screens that
 * belong to it.
 */
public interface MagecraftScreen {
    int TAB_SLOT = 4;

    ResourceLocation TAB = texture("magecraft_tab");
    ResourceLocation TAB_ICON = texture("magecraft_tab_icon");
    ResourceLocation CATEGORIES_BACKGROUND = texture("magecraft_gui");
    ResourceLocation SELECTION_BACKGROUND = texture("magecraft_selection_gui");

    /**
     * "tab" resolves to fate_tensura_addon:textures/gui/magecraft/tab.png.
     */
    static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/gui/magecraft/" + name + ".png");
    }

    static ResourceLocation categoryButton(MagecraftCategory category) {
        return texture("category_" + category.id());
    }

    static boolean isOpen() {
        // True for any open screen that implements this interface, whether category menu or
        // selection screen.
        return Minecraft.getInstance().screen instanceof MagecraftScreen;
    }
}
