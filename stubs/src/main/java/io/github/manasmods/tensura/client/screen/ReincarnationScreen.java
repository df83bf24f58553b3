// Stand-in for Tensura's ReincarnationScreen: the screen of the reincarnation (race choice) menu.
package io.github.manasmods.tensura.client.screen;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class ReincarnationScreen extends AbstractContainerScreen<ReincarnationMenu> {
    public ReincarnationScreen(ReincarnationMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /**
     * One button per starting race the menu offers, listed down the image (160 wide, 20 high, 22
     * apart, from 8 below its top); pressing one clicks the menu's button of that race.
     */
    @Override
    protected void init() {
        super.init();
        List<ManasRace> races = ReincarnationMenu.getStartingRaces();
        for (int i = 0; i < races.size(); i++) {
            int button = i;
            addRenderableWidget(Button.builder(races.get(i).getName(),
                            b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button))
                    .bounds(leftPos + 8, topPos + 8 + i * 22, 160, 20).build());
        }
    }

    /** Draws the background (drawing does nothing here). */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }
}
