// Stand-in for Tensura's ReincarnationScreen: the screen of the reincarnation (race choice) menu.
package io.github.manasmods.tensura.client.screen;

import io.github.manasmods.tensura.menu.ReincarnationMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class ReincarnationScreen extends AbstractContainerScreen<ReincarnationMenu> {
    public ReincarnationScreen(ReincarnationMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /** Draws the background (drawing does nothing here). */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }
}
