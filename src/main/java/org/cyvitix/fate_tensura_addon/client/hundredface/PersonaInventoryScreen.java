package org.cyvitix.fate_tensura_addon.client.hundredface;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

import org.cyvitix.fate_tensura_addon.persona.PersonaMenu;

/**
 * A persona body's belongings (its 36 pack slots, armour and offhand) above the viewer's own
 * inventory. The panel is sized around the slots the menu lays out, and the inventory label sits
 * just above the viewer's first row.
 */
public class PersonaInventoryScreen extends AbstractContainerScreen<PersonaMenu> {

    private static final int TEXT = 0xD8E4FF;
    private static final int DIM = 0x9FB2D6;

    public PersonaInventoryScreen(PersonaMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The panel reaches 7 px past the right- and bottom-most slot, never narrower than the
        // usual 176.
        int right = 0, bottom = 0;
        int ownTop = Integer.MAX_VALUE;
        for (Slot slot : menu.slots) {
            right = Math.max(right, slot.x + 16);
            bottom = Math.max(bottom, slot.y + 16);
            // The viewer's own slots are the ones over the inventory this screen was opened with.
            if (slot.container == inventory) ownTop = Math.min(ownTop, slot.y);
        }
        this.imageWidth = Math.max(176, right + 7);
        this.imageHeight = bottom + 7;
        // 12 px above the first row, as on a chest; with no own slots the label goes to the
        // bottom edge.
        this.inventoryLabelY = ownTop == Integer.MAX_VALUE ? this.imageHeight - 10 : ownTop - 12;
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
        // A plate behind every slot: it starts 1 px before the slot and is 18 px wide, framing
        // the 16 px item.
        for (Slot slot : menu.slots) {
            int sx = x0 + slot.x - 1, sy = y0 + slot.y - 1;
            g.fill(sx, sy, sx + 18, sy + 18, 0xFF3A4A6C);
            g.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF0B1020);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, titleLabelX, titleLabelY, TEXT, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, DIM, false);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
    }
}
