/*
 * Client view of the jewel workbench menu: it draws a framed panel, a border around each slot and
 * a cutting gauge, and sends button id 0 to the menu when the cut button is pressed. The button
 * state and the gauge width are read from the menu's cutting(), progress() and duration() values,
 * so the screen keeps no cutting state of its own beyond the button reference.
 */
package org.cyvitix.fate_tensura_addon.client.tohsaka;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

import org.cyvitix.fate_tensura_addon.magus.tohsaka.JewelWorkbenchMenu;

/**
 * The Jewel Workbench: a framed panel with the gem and jewel slots, a
 * cutting gauge between them and a button that starts the cut.
 */
public class JewelWorkbenchScreen extends AbstractContainerScreen<JewelWorkbenchMenu> {

    private static final int BG = 0xFF2A1416;
    private static final int PANEL = 0xFF3C1C20;
    private static final int EDGE = 0xFFB8862B;
    private static final int SLOT = 0xFF1A0C0E;
    private static final int TEXT = 0xFFF2D9A6;
    private static final int DIM = 0xFFB89A7A;

    /**
     * Kept so containerTick can toggle it; null until init has run.
     */
    private Button cut;

    public JewelWorkbenchScreen(JewelWorkbenchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Set before init, because the base init centres the panel from these sizes when it
        // computes leftPos and topPos.
        this.imageWidth = 176;
        this.imageHeight = 166;
    }

    @Override
    protected void init() {
        // Must come first: it sets leftPos and topPos, which the button bounds below are offset
        // from.
        super.init();
        cut = addRenderableWidget(Button.builder(
                        Component.translatable("fate_tensura_addon.workbench.cut_button"),
                        b -> {
                            if (minecraft != null && minecraft.gameMode != null) {
                                // Sends a container button click with id 0 for this menu; whether
                                // a cut starts is decided by the menu's button handling, not
                                // checked here.
                                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
                            }
                        })
                .bounds(leftPos + 62, topPos + 56, 52, 16)
                .tooltip(Tooltip.create(Component.translatable(
                        "fate_tensura_addon.workbench.cut_hint", 800, 1600, 50)))
                .build());
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        if (cut != null) {
            // Only clickable while idle and with a gem in the input slot.
            cut.active = !menu.cutting() && menu.getSlot(0).hasItem();
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        g.fill(x, y, x + imageWidth, y + imageHeight, EDGE);
        // Inset by one pixel so the EDGE fill above shows only as a one-pixel outer border.
        g.fill(x + 1, y + 1, x + imageWidth - 1, y + imageHeight - 1, BG);
        // Work panel.
        g.fill(x + 4, y + 14, x + imageWidth - 4, y + 76, PANEL);

        // Slots in one-pixel frames.
        for (Slot slot : menu.slots) {
            // An 18-pixel EDGE square one pixel outside each 16-pixel slot, covered in the middle
            // by the slot fill, leaves a one-pixel frame.
            g.fill(x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17, EDGE);
            g.fill(x + slot.x, y + slot.y, x + slot.x + 16, y + slot.y + 16, SLOT);
        }

        // Cutting gauge between the two slots.
        int bx = x + 66;
        int by = y + 40;
        int bw = 44;
        g.fill(bx, by, bx + bw, by + 6, SLOT);
        if (menu.cutting()) {
            // Progress is clamped to duration so the bar never passes the 44-pixel track, and
            // multiplying before dividing keeps the integer fraction; e.g. progress 30 of duration
            // 60 gives 44 * 30 / 60 = 22 pixels.
            int w = bw * Math.min(menu.progress(), menu.duration()) / menu.duration();
            g.fillGradient(bx, by, bx + w, by + 6, 0xFFFFD27A, 0xFFD8203C);
        }
        // Small arrow marker above the gauge.
        g.fill(bx + bw / 2 - 3, by - 8, bx + bw / 2 + 4, by - 7, EDGE);
        g.fill(bx + bw / 2 - 1, by - 6, bx + bw / 2 + 2, by - 4, EDGE);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Label coordinates are relative to the panel corner, unlike renderBg, which adds leftPos
        // and topPos itself.
        g.drawString(font, title, 8, 4, TEXT, false);
        g.drawString(font, Component.translatable("fate_tensura_addon.workbench.gem"),
                38, 24, DIM, false);
        g.drawString(font, Component.translatable("fate_tensura_addon.workbench.jewel"),
                108, 24, DIM, false);
        g.drawString(font, playerInventoryTitle, 8, imageHeight - 94, DIM, false);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Drawn after super.render so the hovered item's tooltip lies above slots and widgets.
        renderTooltip(g, mouseX, mouseY);
    }
}
