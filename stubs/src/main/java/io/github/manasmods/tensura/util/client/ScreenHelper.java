// Stand-in for Tensura's ScreenHelper: the tabs of Tensura's ability menus and opening their screens.
package io.github.manasmods.tensura.util.client;

import io.github.manasmods.tensura.client.screen.AbilityCategoriesScreen;
import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/** Tabs 0 to 3 are Tensura's menus; tab 2 is magic. */
public final class ScreenHelper {
    private ScreenHelper() {}

    private static final int TABS = 4;
    private static final int MAGIC_TAB = 2;

    public static ResourceLocation getTabTexture(int tab) {
        return ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/tabs/tab_" + tab + ".png");
    }

    public static Component getMenuName(int tab) {
        return Component.translatable("tensura.menu_tab." + tab);
    }

    public static void openScreen(Screen screen) {
        Minecraft.getInstance().setScreen(screen);
    }

    /** Opens the tab's menu (only the magic menu exists in the stand-in). */
    public static void openScreen(int tab) {
        if (tab == MAGIC_TAB) openScreen(new AbilityCategoriesScreen(AbilityCategoriesScreen.AbilityType.MAGIC));
    }

    public static void clicked(Runnable action) {
        clicked(SoundEvents.UI_BUTTON_CLICK, action);
    }

    /** Plays the click, then does the action. */
    public static void clicked(SoundEvent sound, Runnable action) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, 1.0F));
        action.run();
    }

    /** A button for every tab but the current one. */
    public static List<SimpleButton> getMenuTabs(int currentTab, int guiLeft, int guiTop) {
        List<SimpleButton> tabs = new ArrayList<>();
        for (int tab = 0; tab < TABS; tab++) {
            if (tab == currentTab) continue;
            int open = tab;
            tabs.add(new SimpleButton(guiLeft + 8 + tab * 26, guiTop + 2, 24, 21, getTabTexture(tab), null, getMenuName(tab),
                    button -> clicked(() -> openScreen(open))));
        }
        return tabs;
    }

    /** Draws a tab's icon (drawing does nothing here). */
    public static void renderTabIcon(GuiGraphics graphics, Screen screen, int id, int guiLeft, int guiTop, float mouseX, float mouseY) {
    }
}
