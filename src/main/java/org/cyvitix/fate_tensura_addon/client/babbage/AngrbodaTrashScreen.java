/*
 * Draws a container screen for the trash menu with three slot rows: the top of the vanilla chest
 * texture, then its player-inventory section, with a red tint over the trash slots. A Back button
 * in the title bar sends inventory button 0 for this menu through the game mode, and render adds
 * slot tooltips after the normal drawing.
 */
package org.cyvitix.fate_tensura_addon.client.babbage;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import org.cyvitix.fate_tensura_addon.block.steam.AngrbodaTrashMenu;

/** The Angrboda trash chest: half a double-chest panel, a Back button in the title bar. */
public class AngrbodaTrashScreen extends AbstractContainerScreen<AngrbodaTrashMenu> {

    private static final ResourceLocation CHEST = ResourceLocation.withDefaultNamespace(
            "textures/gui/container/generic_54.png");

    public AngrbodaTrashScreen(AngrbodaTrashMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 114 + 54 gives a height of 168 for three rows; the inventory label at 168 - 94 = 74 sits
        // just above the player inventory.
        imageHeight = 114 + 3 * 18;
        inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();
        addRenderableWidget(Button.builder(
                        Component.translatable("fate_tensura_addon.angrboda.trash.back"),
                        b -> {
                            // The click is sent only while the client and its game mode exist.
                            if (minecraft != null && minecraft.gameMode != null)
                                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
                        })
                .bounds(leftPos + imageWidth - 44, topPos + 3, 40, 12).build());
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Draws the title bar and three slot rows (71 px), then the player-inventory part from v =
        // 126 directly beneath, skipping the texture's other three rows.
        g.blit(CHEST, leftPos, topPos, 0, 0, imageWidth, 17 + 54);
        g.blit(CHEST, leftPos, topPos + 17 + 54, 0, 126, imageWidth, 96);
        // tint the 9x3 trash slot area
        g.fill(leftPos + 7, topPos + 17, leftPos + 7 + 18 * 9, topPos + 17 + 18 * 3,
                0x40FF2020);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Drawn after super.render so item tooltips appear over the slots.
        renderTooltip(g, mouseX, mouseY);
    }
}
