/*
 * Draws the crucible's container screen with flat colour fills instead of a background texture,
 * and sends button id 0 to the server when the fuse button is pressed. Each container tick
 * recomputes whether that button is enabled from the client-side menu: no cut running, and slots
 * 0, 1 and 2 all filled. renderBg paints a frame, an inner panel, a frame for every menu slot and
 * a progress bar scaled by the menu's progress over its duration. renderLabels places text
 * relative to the GUI origin, and render adds hover tooltips last.
 */
package org.cyvitix.fate_tensura_addon.client.tohsaka;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

import org.cyvitix.fate_tensura_addon.magus.tohsaka.JewelCrucibleMenu;

/** The crucible screen: three jewel slots, a fuse button, and a progress bar. */
public class JewelCrucibleScreen extends AbstractContainerScreen<JewelCrucibleMenu> {

    /**
     * ARGB colours with alpha 0xFF, so every fill is opaque.
     */
    private static final int BG = 0xFF2A1416;
    private static final int PANEL = 0xFF3C1C20;
    private static final int EDGE = 0xFFB8862B;
    private static final int SLOT = 0xFF1A0C0E;
    private static final int TEXT = 0xFFF2D9A6;
    private static final int DIM = 0xFFB89A7A;

    /**
     * Kept so containerTick can switch the button on and off after init has created it.
     */
    private Button cut;

    public JewelCrucibleScreen(JewelCrucibleMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // super.init centres the GUI using these sizes to compute leftPos and topPos, so they must
        // be set before init runs.
        this.imageWidth = 176;
        this.imageHeight = 166;
    }

    @Override
    protected void init() {
        super.init();
        // The bounds use leftPos and topPos, which are only valid after super.init has run.
        cut = addRenderableWidget(Button.builder(
                Component.translatable("fate_tensura_addon.crucible.fuse_button"),
                b -> {
                    if (this.minecraft != null && this.minecraft.gameMode != null) {
                        // The client changes no slots here; it sends the container id and button
                        // 0, and the server side passes the click to its copy of the menu.
                        this.minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
                    }
                })
                .bounds(leftPos + 62, topPos + 56, 52, 16)
                .tooltip(Tooltip.create(
                        Component.translatable("fate_tensura_addon.crucible.fuse_hint", 20000)))
                .build());
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        if (cut != null) {
            // The menu state and slot contents come from server sync, so the button tracks them
            // with up to one tick of lag.
            cut.active = !menu.cutting()
                    && menu.getSlot(0).hasItem()
                    && menu.getSlot(1).hasItem()
                    && menu.getSlot(2).hasItem();
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        // The EDGE rectangle is drawn first and the BG rectangle inset by one pixel on top, which
        // leaves a one-pixel gold border.
        g.fill(x, y, x + imageWidth, y + imageHeight, EDGE);
        g.fill(x + 1, y + 1, x + imageWidth - 1, y + imageHeight - 1, BG);

        // Inner panel behind the slots.
        g.fill(x + 4, y + 14, x + imageWidth - 4, y + 76, PANEL);

        // Slot x and y are relative to the GUI origin, so each gets an 18x18 EDGE square and a
        // 16x16 SLOT square inside it, forming a one-pixel frame.
        for (Slot slot : menu.slots) {
            g.fill(x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17, EDGE);
            g.fill(x + slot.x, y + slot.y, x + slot.x + 16, y + slot.y + 16, SLOT);
        }

        // Progress bar, filled while cutting.
        int bx = x + 84;
        int by = y + 40;
        int bw = 44;
        g.fill(bx, by, bx + bw, by + 6, SLOT);
        if (menu.cutting()) {
            // Multiplying before dividing keeps integer division from truncating to zero, and min
            // caps the bar at its full width: progress 30 of 60 gives 44*30/60 = 22 pixels.
            int w = bw * Math.min(menu.progress(), menu.duration()) / menu.duration();
            g.fillGradient(bx, by, bx + w, by + 6, 0xFFFFD27A, 0xFFD8203C);
        }
        // A small marker over the bar.
        g.fill(bx + bw / 2 - 3, by - 8, bx + bw / 2 + 4, by - 7, EDGE);
        g.fill(bx + bw / 2 - 1, by - 6, bx + bw / 2 + 2, by - 4, EDGE);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Coordinates are relative to the GUI origin, and false turns off the text shadow.
        g.drawString(font, title, 8, 4, TEXT, false);
        g.drawString(font, Component.translatable("fate_tensura_addon.crucible.jewels"),
                26, 24, DIM, false);
        g.drawString(font, Component.translatable("fate_tensura_addon.crucible.greater"),
                120, 24, DIM, false);
        // imageHeight - 94 puts the inventory label at y 72.
        g.drawString(font, playerInventoryTitle, 8, imageHeight - 94, DIM, false);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Called after super.render so hovered-item tooltips are drawn over the slots.
        renderTooltip(g, mouseX, mouseY);
    }
}
