/*
 * Client view of the kaleidoscope forge menu: it draws a dotted trail from each stone slot to a
 * central point, stone slots framed in their GemKind colours and a rainbow progress gauge, and
 * sends button id 0 to the menu on a click. The first STONES slots count as stones, slot i matched
 * to the i-th GemKind constant. One fill fraction is computed per frame and shared by the trails
 * and the gauge.
 */
package org.cyvitix.fate_tensura_addon.client.tohsaka;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

import org.cyvitix.fate_tensura_addon.item.magus.JewelSwordZelretchItem;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.GemKind;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.KaleidoscopeForgeBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.KaleidoscopeForgeMenu;

/**
 * The Kaleidoscope Forge. The seven stone slots framed in their own colours,
 * trails from each stone to the centre slot, and a rainbow progress gauge
 * beside the poured mana total.
 */
public class KaleidoscopeForgeScreen extends AbstractContainerScreen<KaleidoscopeForgeMenu> {

    private static final int BG = 0xFF1A1230;
    private static final int PANEL = 0xFF261A44;
    private static final int EDGE = 0xFFB8862B;
    private static final int SLOT = 0xFF0E0A1C;
    private static final int TEXT = 0xFFF2D9A6;
    private static final int DIM = 0xFFB0A0C8;

    private Button forge;

    public KaleidoscopeForgeScreen(KaleidoscopeForgeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        // With 188 rows, the inventory title drawn at imageHeight - 94 lands at y 94.
        this.imageHeight = 188;
    }

    @Override
    protected void init() {
        super.init();
        forge = addRenderableWidget(Button.builder(
                        Component.translatable("fate_tensura_addon.kaleidoscope_forge.button"),
                        b -> {
                            if (minecraft != null && minecraft.gameMode != null) {
                                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
                            }
                        })
                .bounds(leftPos + 122, topPos + 20, 48, 16)
                .tooltip(Tooltip.create(Component.translatable(
                        "fate_tensura_addon.kaleidoscope_forge.hint", 300_000)))
                .build());
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        if (forge == null) return;

        // One empty stone slot clears full, so the button is enabled only when every stone slot
        // holds an item and no forging is running.
        boolean full = true;
        for (int i = 0; i < KaleidoscopeForgeBlockEntity.STONES; i++) {
            full &= menu.getSlot(i).hasItem();
        }
        forge.active = !menu.forging() && full;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        g.fill(x, y, x + imageWidth, y + imageHeight, EDGE);
        g.fill(x + 1, y + 1, x + imageWidth - 1, y + imageHeight - 1, BG);
        // Upper panel: the seven stones and the line each one feeds.
        g.fill(x + 4, y + 12, x + imageWidth - 4, y + 104, PANEL);

        // Mana trails: a dotted line from each stone to the centre slot,
        // lit in the stone's own colour as the pour progresses.
        int cx = x + 72 + 8;
        // Centre of a 16-pixel slot square at 72,50.
        int cy = y + 50 + 8;
        // Fraction in 0..1, or 0 when idle; the float cast avoids integer division, e.g. poured
        // 150000 of cost 300000 gives 0.5, and min caps overshoot at 1.
        float done = menu.forging() ? Math.min(1f, menu.poured() / (float) menu.cost()) : 0f;
        for (int i = 0; i < KaleidoscopeForgeBlockEntity.STONES; i++) {
            Slot s = menu.getSlot(i);
            // ORing in 0xFF000000 makes the gem colour fully opaque.
            int colour = 0xFF000000 | GemKind.values()[i].colour;
            int sx = x + s.x + 8;
            int sy = y + s.y + 8;
            // Eleven dots at k/10 of the way; a dot lights once done reaches its fraction, e.g.
            // done 0.35 lights k = 0 to 3. Dots inside a slot square are painted over by the slot
            // fills drawn next.
            for (int k = 0; k <= 10; k++) {
                int px = sx + (cx - sx) * k / 10;
                int py = sy + (cy - sy) * k / 10;
                g.fill(px, py, px + 1, py + 1,
                        (k / 10f <= done) ? colour : 0xFF3A2C58);
            }
        }

        // Stone slots framed in their own colours; the other slots in EDGE.
        for (Slot slot : menu.slots) {
            // indexOf gives the slot's menu position, so only the first STONES slots get
            // gem-coloured frames.
            boolean stone = menu.slots.indexOf(slot) < KaleidoscopeForgeBlockEntity.STONES;
            int edge = stone ? (0xFF000000 | GemKind.values()[menu.slots.indexOf(slot)].colour) : EDGE;
            g.fill(x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17, edge);
            g.fill(x + slot.x, y + slot.y, x + slot.x + 16, y + slot.y + 16, SLOT);
        }

        // Progress gauge, striped in rainbow colours.
        int bx = x + 122;
        int by = y + 44;
        int bw = 48;
        g.fill(bx, by, bx + bw, by + 6, SLOT);
        // Truncated to whole pixels, so 0.5 of 48 gives 24 columns.
        int w = (int) (bw * done);
        for (int i = 0; i < w; i++) {
            // Colour follows the column's place on the full 48-pixel track, not the filled part,
            // so stripes stay put as the bar grows; i below 48 keeps the index below
            // RAINBOW.length.
            int c = JewelSwordZelretchItem.RAINBOW[i * JewelSwordZelretchItem.RAINBOW.length / bw];
            g.fill(bx + i, by, bx + i + 1, by + 6, 0xFF000000 | c);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, 8, 3, TEXT, false);
        if (menu.forging()) {
            g.drawString(font, Component.translatable(
                    "fate_tensura_addon.kaleidoscope_forge.poured"), 122, 54, DIM, false);
            // Integer division by 10 before appending k, e.g. 150000 and 300000 show as
            // 15000k/30000k.
            g.drawString(font,
                    (menu.poured() / 10) + "k/" + (menu.cost() / 10) + "k", 122, 64, TEXT, false);
        }
        g.drawString(font, playerInventoryTitle, 8, imageHeight - 94, DIM, false);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Drawn last so the hovered item's tooltip sits above everything else.
        renderTooltip(g, mouseX, mouseY);
    }
}
