/*
 * Shows a forge ledger menu as a container screen with six order lines. Each line has a count
 * readout and four stepper buttons, set beside the menu's slots and the player inventory. A button
 * click changes nothing on the client: it sends a number to the server through the game mode. The
 * screen only reads back menu.count and the ledger's status and status argument, which it uses to
 * colour the counts and build tooltips. renderBg paints panels and slot plates, renderLabels
 * writes text in panel-relative coordinates, and render adds tooltips last so they sit on top.
 */
package org.cyvitix.fate_tensura_addon.client.magus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.magus.work.ForgeLedgerMenu;

/** Ledger view: order slots, repair label, and four steppers per line. */
public class ForgeLedgerScreen extends AbstractContainerScreen<ForgeLedgerMenu> {

    private static final int TEXT = 0xD8E4FF;
    private static final int DIM = 0x9FB2D6;
    private static final int GOLD = 0xE8C878;

    /**
     * Indexed by the button column k, so one index gives both the caption and the position of each
     * stepper.
     */
    private static final String[] LABELS = {"-10", "-1", "+1", "+10"};

    public ForgeLedgerScreen(ForgeLedgerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 222;
        // Puts the inventory caption just above the player inventory on the tall 222 px panel.
        this.inventoryLabelY = 129;
    }

    @Override
    protected void init() {
        super.init();
        for (int line = 0; line < 6; line++) {
            // Rows are 19 px apart, starting 20 px below the panel top. The count column and its
            // hover bands use the same pitch.
            int y = topPos + 18 + line * 19 + 2;
            for (int k = 0; k < 4; k++) {
                int id = line * 4 + k;
                // Columns start at 50, 65, 80 and 95 px and are 14 px wide, leaving a 1 px gap
                // between buttons.
                addRenderableWidget(new ArcaneButton(leftPos + 50 + k * 15, y, 14, 12,
                        Component.literal(LABELS[k]),
                        () -> {
                            // The lambda only runs later, on a click, so it checks again that a
                            // client and game mode exist.
                            if (minecraft != null && minecraft.gameMode != null) {
                                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
                            }
                        }));
            }
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x0 = leftPos;
        int y0 = topPos;
        int x1 = leftPos + imageWidth;
        int y1 = topPos + imageHeight;
        // Three nested fills, each 1 px smaller, give a two-tone border around the dark body.
        g.fill(x0, y0, x1, y1, 0xFF969FB9);
        g.fill(x0 + 1, y0 + 1, x1 - 1, y1 - 1, 0xFF50AAD2);
        g.fill(x0 + 2, y0 + 2, x1 - 2, y1 - 2, 0xFF121A2C);
        for (Slot slot : menu.slots) {
            // Draws an 18 px frame and a 16 px well under every slot, because no texture supplies
            // slot backgrounds.
            g.fill(leftPos + slot.x - 1, topPos + slot.y - 1, leftPos + slot.x + 17, topPos + slot.y + 17, 0xFF3A4E70);
            g.fill(leftPos + slot.x, topPos + slot.y, leftPos + slot.x + 16, topPos + slot.y + 16, 0xFF0A101C);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, titleLabelX, titleLabelY, GOLD, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, DIM, false);
        g.drawString(font, Component.translatable("fate_tensura_addon.forge_ledger.repair"), 116, 8, DIM, false);
        for (int line = 0; line < 6; line++) {
            int count = menu.count(line);
            int y = 18 + line * 19 + 4;
            String key = menu.ledger() == null ? null : menu.ledger().status(line);
            // An empty line is dimmed whatever its status. Otherwise a key starting with "doing"
            // is green, exactly "waiting" is gold, a missing key or ledger gives plain text, and
            // any other key is red. For example, count 3 with "waiting" shows a gold "x3".
            int colour = count <= 0 ? DIM :
                    key == null ? TEXT :
                    key.startsWith("doing") ? 0x7CE07C :
                    key.equals("waiting") ? GOLD : 0xFF7070;
            ArcaneButton.drawFitted(g, Component.literal(count > 0 ? "x" + count : "-"),
                    27, y, 22, colour, false);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        this.renderTooltip(g, mouseX, mouseY);
        // Empty order slots show a static hint.
        if (hoveredSlot != null && !hoveredSlot.hasItem() && hoveredSlot.y < 132 && hoveredSlot.x == 8) {
            g.renderTooltip(font, Component.translatable("fate_tensura_addon.forge_ledger.order_tip"), mouseX, mouseY);
        }
        // Per-line status tooltip when hovering the count column.
        int mx = mouseX - leftPos;
        // Panel-relative mouse position, compared against the 26 to 49 px count column and the 18
        // px row bands.
        int my = mouseY - topPos;
        if (mx >= 26 && mx < 50 && menu.ledger() != null) {
            for (int line = 0; line < 6; line++) {
                int y = 18 + line * 19;
                if (my >= y && my < y + 18 && menu.count(line) > 0) {
                    String key = menu.ledger().status(line);
                    String arg = menu.ledger().statusArg(line);
                    // A missing key becomes the status.unknown translation key instead of
                    // concatenating null.
                    if (key == null) key = "unknown";
                    Component what = Component.literal(arg == null ? "?" : arg);
                    // If the argument parses as the id of a registered item, the tooltip shows
                    // that item's display name. Otherwise it shows the raw text, or "?" when there
                    // is no argument.
                    ResourceLocation id = arg == null ? null : ResourceLocation.tryParse(arg);
                    if (id != null && BuiltInRegistries.ITEM.containsKey(id)) {
                        what = new ItemStack(BuiltInRegistries.ITEM.get(id)).getHoverName();
                    }
                    g.renderTooltip(font, Component.translatable(
                            "fate_tensura_addon.forge_ledger.status." + key, what), mouseX, mouseY);
                }
            }
        }
    }
}
