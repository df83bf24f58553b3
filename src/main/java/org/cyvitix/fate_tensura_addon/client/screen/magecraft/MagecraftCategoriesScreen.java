/*
 * Presents the Magecraft category menu on top of the Tensura ability-categories screen, set to the
 * magic type with its own title. There is one 32-pixel button per MagecraftCategory, and each
 * button opens a MagecraftSelectionScreen for its category.
 */
package org.cyvitix.fate_tensura_addon.client.screen.magecraft;

import io.github.manasmods.tensura.client.screen.AbilityCategoriesScreen;
import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import net.minecraft.network.chat.Component;

import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;

public class MagecraftCategoriesScreen extends AbilityCategoriesScreen implements MagecraftScreen {
    public MagecraftCategoriesScreen() {
        super(AbilityType.MAGIC);
        this.title = Component.translatable("fate_tensura_addon.magecraft_menu");
    }

    public static void open() {
        ScreenHelper.openScreen(new MagecraftCategoriesScreen());
    }

    protected void addMagicCategories() {
        MagecraftCategory[] categories = MagecraftCategory.values();
        for (int i = 0; i < categories.length; i++) {
            MagecraftCategory category = categories[i];
            // Indices 0 to 3 fill a 2×2 grid at x 19 or 63 and y 45 or 83; every index from 4 on
            // gets the same centred spot at x 41, y 121.
            int x = i < 4 ? (i % 2 == 0 ? 19 : 63) : 41;
            int y = i < 2 ? 45 : i < 4 ? 83 : 121;
            this.addRenderableWidget(new SimpleButton(this.guiLeft + x, this.guiTop + y, 32, 32,
                    MagecraftScreen.categoryButton(category), null, category.displayName(),
                    self -> ScreenHelper.clicked(() -> ScreenHelper.openScreen(new MagecraftSelectionScreen(category)))));
        }
    }
}
