/*
 * Shows a homunculus menu as a container screen. renderBg paints the panel, a framed preview box
 * and a plate under each menu slot, then draws the homunculus model in the box, turning to follow
 * the mouse. renderLabels adds the title, the pack caption and the player inventory caption. If
 * the menu has no homunculus, the frame is drawn empty.
 */
package org.cyvitix.fate_tensura_addon.client.magus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

import org.cyvitix.fate_tensura_addon.magus.homunculus.HomunculusInventoryMenu;

/** The player view of their homunculus: equipment, model and pack. */
public class HomunculusInventoryScreen extends AbstractContainerScreen<HomunculusInventoryMenu> {

    private static final int TEXT = 0xD8E4FF;
    private static final int DIM = 0x9FB2D6;

    public HomunculusInventoryScreen(HomunculusInventoryMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
        // 166 - 94 = 72, which places the caption just above the player inventory rows.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x0 = leftPos;
        int y0 = topPos;
        int x1 = x0 + imageWidth;
        int y1 = y0 + imageHeight;
        g.fill(x0, y0, x1, y1, 0xFF969FB9);
        g.fill(x0 + 1, y0 + 1, x1 - 1, y1 - 1, 0xFF50AAD2);
        g.fill(x0 + 2, y0 + 2, x1 - 2, y1 - 2, 0xFF141C30);
        // the model preview frame
        g.fill(x0 + 26, y0 + 7, x0 + 76, y0 + 79, 0xFF3A4A6C);
        // The inner well is 48 by 70 px, and the model call below uses the same corners as its
        // bounds.
        g.fill(x0 + 27, y0 + 8, x0 + 75, y0 + 78, 0xFF0B1020);
        // a plate behind every slot
        for (Slot slot : menu.slots) {
            int sx = x0 + slot.x - 1, sy = y0 + slot.y - 1;
            g.fill(sx, sy, sx + 18, sy + 18, 0xFF3A4A6C);
            g.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF0B1020);
        }
        if (menu.homunculus() != null) {
            // Scale 30 and a 0.0625 vertical offset fit the model into that box, and the mouse
            // position sets where it looks.
            InventoryScreen.renderEntityInInventoryFollowsMouse(g,
                    x0 + 27, y0 + 8, x0 + 75, y0 + 78, 30, 0.0625F, mouseX, mouseY, menu.homunculus());
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Fits the title into 74 px starting at x 98, so long names stay inside the panel.
        ArcaneButton.drawFitted(g, title, 98, 7, 74, TEXT, false);
        g.drawString(font, Component.translatable("fate_tensura_addon.homunculus.pack"), 116, 16, DIM, false);
        g.drawString(font, playerInventoryTitle, 8, inventoryLabelY, DIM, false);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Drawn after super.render so slot tooltips appear over slots and labels.
        renderTooltip(g, mouseX, mouseY);
    }
}
