/*
 * Draws the lathe container screen entirely with flat fills and gradients rather than a background
 * texture. A cut button sends container button id 0 to the server through the game mode. Each
 * client tick enables the button only when the menu is not cutting and slots 0 and 1 both hold
 * items. While cutting, a bar fills in proportion to the menu's progress over its duration.
 */
package org.cyvitix.fate_tensura_addon.client.tohsaka;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

import org.cyvitix.fate_tensura_addon.magus.tohsaka.EyeLatheMenu;

public class EyeLatheScreen extends AbstractContainerScreen<EyeLatheMenu> {

    // palette
    private static final int BG = 0xFF2A1416;
    private static final int PANEL = 0xFF3C1C20;
    private static final int EDGE = 0xFFB8862B;
    private static final int SLOT = 0xFF1A0C0E;
    private static final int TEXT = 0xFFF2D9A6;
    private static final int DIM = 0xFFB89A7A;

    private Button cut;

    public EyeLatheScreen(EyeLatheMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Must be set before init(), because the superclass centres leftPos and topPos from these
        // sizes; 176x166 matches the usual player-inventory layout.
        this.imageWidth = 176;
        this.imageHeight = 166;
    }

    @Override
    protected void init() {
        super.init();
        this.cut = addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.lathe.button"), b -> {
                    if (minecraft != null && minecraft.gameMode != null) {
                        // Sends button id 0 for this container to the server; the click is handled
                        // there, not in this screen.
                        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
                    }
                })
                .bounds(leftPos + 62, topPos + 56, 52, 16)
                .tooltip(Tooltip.create(Component.translatable("fate_tensura_addon.lathe.hint", 100000)))
                .build());
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        if (cut != null) {
            // cut is null until init() has run, hence the guard.
            cut.active = !menu.cutting() && menu.getSlot(0).hasItem() && menu.getSlot(1).hasItem();
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;

        // frame, background and upper panel
        g.fill(x, y, x + imageWidth, y + imageHeight, EDGE);
        g.fill(x + 1, y + 1, x + imageWidth - 1, y + imageHeight - 1, BG);
        g.fill(x + 4, y + 14, x + imageWidth - 4, y + 76, PANEL);

        // slot wells
        for (Slot slot : menu.slots) {
            // Each well is an 18x18 border around a 16x16 dark square, offset by one pixel so that
            // it frames the item area.
            g.fill(x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17, EDGE);
            g.fill(x + slot.x, y + slot.y, x + slot.x + 16, y + slot.y + 16, SLOT);
        }

        // the progress bar
        int bx = x + 84;
        int by = y + 40;
        int bw = 44;
        g.fill(bx, by, bx + bw, by + 6, SLOT);
        if (menu.cutting()) {
            // For example, progress 30 of 60 gives 44 * 30 / 60 = 22 pixels. Multiplying before
            // dividing keeps integer precision, and min() stops the bar from overrunning when
            // progress exceeds duration.
            int w = bw * Math.min(menu.progress(), menu.duration()) / menu.duration();
            g.fillGradient(bx, by, bx + w, by + 6, 0xFFFFD27A, 0xFFD8203C);
        }
        // the cutter glyph over the bar
        g.fill(bx + bw / 2 - 3, by - 8, bx + bw / 2 + 4, by - 7, EDGE);
        g.fill(bx + bw / 2 - 1, by - 6, bx + bw / 2 + 2, by - 4, EDGE);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, 8, 4, TEXT, false);
        g.drawString(font, Component.translatable("fate_tensura_addon.lathe.stones"), 30, 24, DIM, false);
        g.drawString(font, Component.translatable("fate_tensura_addon.lathe.eye"), 128, 24, DIM, false);
        // imageHeight - 94 = 72, the usual row for the inventory label above the player slots.
        g.drawString(font, playerInventoryTitle, 8, imageHeight - 94, DIM, false);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Drawn after super.render so that hovered-item tooltips appear over the widgets.
        renderTooltip(g, mouseX, mouseY);
    }
}
