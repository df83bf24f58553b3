package org.cyvitix.fate_tensura_addon.client.aozaki;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.magus.aozaki.Carving;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetPart;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetWorkbenchBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetWorkbenchMenu;

/**
 * The puppet workbench. A grid of carvings on the left, the shown carving's
 * costs on the right and a single Carve button that commits the job. A line
 * of text under the grid says whether the bench is carving, ready, or why it
 * cannot carve.
 */
public class PuppetWorkbenchScreen extends AbstractContainerScreen<PuppetWorkbenchMenu> {
    private static final int BG = 0xFF2A2018;
    private static final int PANEL = 0xFF3A2C20;
    private static final int EDGE = 0xFF6A5236;
    private static final int TRACK = 0xFF16110C;
    private static final int TEXT = 0xE8DCC0;
    private static final int DIM = 0xA89878;
    private static final int BAD = 0xFF7A6A;
    private static final int GOOD = 0x9FD87A;
    private static final int PICK = 0xFFD8A040;

    private static final String K = "fate_tensura_addon.puppet_bench.";

    private static final int GRID_X = 7;
    private static final int GRID_Y = 16;
    private static final int CELL = 17;
    private static final int COLS = 5;

    private Button carve;

    public PuppetWorkbenchScreen(PuppetWorkbenchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 212;
        imageHeight = 206;
        inventoryLabelX = 26;
        inventoryLabelY = 113;
    }

    @Override
    protected void init() {
        super.init();
        // Open on the page that holds the current selection, so the picked cell is visible at
        // once.
        tier = menu.selected().tier();
        // Grid picks send a carving's catalogue index as the button id, so this id stays distinct
        // from them only while there are fewer than 100 carvings.
        carve = addRenderableWidget(Button.builder(Component.translatable(K + "carve"),
                b -> click(100)).bounds(leftPos + 116, topPos + 100, 88, 16).build());
    }

    private void click(int button) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button);
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Re-checked every tick because busy and problem follow the menu's synced state; the
        // button only works on an idle bench with no problem.
        carve.active = !menu.busy() && menu.problem() == null;
    }

    /** Which tier's page is showing. */
    private int tier = 1;

    private static final int TAB_X = 160;
    private static final int TAB_Y = 3;
    private static final int TAB_W = 13;

    /** The menu's carvings filtered to the page on the screen; kinds other than 0 show all of them. */
    private Carving[] page() {
        return menu.catalogue().stream()
                .filter(p -> menu.kind() != 0 || p.tier() == tier)
                .toArray(Carving[]::new);
    }

    /** How many tier tabs to draw - up to the highest tier in the catalogue, none for kinds other than 0. */
    private int maxTier() {
        return menu.kind() != 0 ? 0
                : menu.catalogue().stream().mapToInt(Carving::tier).max().orElse(1);
    }

    private static ItemStack icon(Carving part) {
        ItemStack stack = part.result();
        stack.setCount(1);
        return stack;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        g.fill(x, y, x + imageWidth, y + imageHeight, EDGE);
        g.fill(x + 2, y + 2, x + imageWidth - 2, y + imageHeight - 2, BG);

        // Parts grid - one page at a time.
        g.fill(x + 5, y + 14, x + 94, y + 99, PANEL);
        // A tab per tier.
        int maxTier = maxTier();
        for (int t = 1; t <= maxTier; t++) {
            // Tabs are 13 wide on a 14 pitch, leaving a 1 px gap; tier 2's tab starts at x + 174.
            int tx = x + TAB_X + (t - 1) * 14;
            g.fill(tx, y + TAB_Y, tx + TAB_W, y + TAB_Y + 11,
                    t == tier ? PANEL : EDGE);
            String label = t == 1 ? "I" : t == 2 ? "II" : "III";
            g.drawString(font, label, tx + (TAB_W - font.width(label)) / 2 + 1,
                    y + TAB_Y + 2, t == tier ? TEXT : DIM, false);
        }
        g.fill(x + 96, y + 14, x + 207, y + 58, PANEL);

        Carving[] all = page();
        // While a job runs, the job's carving is shown instead of the selection, so name, time and
        // costs match what is being carved.
        Carving shown = menu.busy() && menu.carving() != null ? menu.carving() : menu.selected();
        for (int i = 0; i < all.length; i++) {
            // Row-major layout, 5 to a row: index 7 lands in column 2, row 1, at (x + 41, y + 33).
            // Cells are drawn 18 wide on a 17 pitch, so neighbouring frames share a pixel.
            int cx = x + GRID_X + (i % COLS) * CELL;
            int cy = y + GRID_Y + (i / COLS) * CELL;
            boolean hover = mouseX >= cx && mouseX < cx + 18 && mouseY >= cy && mouseY < cy + 18;
            g.fill(cx, cy, cx + 18, cy + 18, all[i] == shown ? PICK : hover ? 0xFF8A6E48 : EDGE);
            g.fill(cx + 1, cy + 1, cx + 17, cy + 17, TRACK);
            g.renderItem(icon(all[i]), cx + 1, cy + 1);
        }

        // 2x2 input grid.
        for (int i = 0; i < 4; i++) {
            slot(g, x + 116 - 1 + (i % 2) * 18, y + 60 - 1 + (i / 2) * 18);
        }
        // Output.
        slot(g, x + 188 - 1, y + 69 - 1);
        // The progress bar between them.
        int ax = x + 155;
        int ay = y + 69 + 6;
        g.fill(ax, ay, ax + 28, ay + 4, TRACK);
        if (menu.busy() && menu.carving() != null) {
            // Progress is clamped to the job's length so the bar never passes 28 px; multiplying
            // before dividing keeps integer precision. 50 of 100 ticks gives 14 px.
            g.fill(ax, ay, ax + 28 * Math.min(menu.progress(), menu.carving().ticks())
                    / menu.carving().ticks(), ay + 4, PICK);
        }

        // Backpack.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                slot(g, x + 26 - 1 + col * 18, y + 124 - 1 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            // The hotbar row sits 4 px below the third backpack row instead of directly under it.
            slot(g, x + 26 - 1 + col * 18, y + 124 + 57);
        }

        // Cost row, one icon per material with how much of it the bench holds.
        // A count turns red when that material runs short and nothing is being carved.
        List<PuppetPart.Cost> costs = shown.costs();
        for (int i = 0; i < costs.size(); i++) {
            PuppetPart.Cost cost = costs.get(i);
            int cx = x + 99 + i * 28;
            int cy = y + 48 - 14;
            g.renderItem(cost.icon(), cx, cy);
            int have = PuppetWorkbenchBlockEntity.have(menu.items(), cost);
            // Capped at 99 so the number fits in the 28 px cost cell.
            String text = Math.min(have, 99) + "/" + cost.count();
            // The count has to be drawn above the items.
            g.pose().pushPose();
            g.pose().translate(0, 0, 200);
            g.drawString(font, text,
                    cx + 17 - font.width(text) / 2 - 4, cy + 12,
                    menu.busy() || have >= cost.count() ? GOOD : BAD, true);
            g.pose().popPose();
        }
    }

    private static void slot(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + 18, y + 18, EDGE);
        g.fill(x + 1, y + 1, x + 17, y + 17, TRACK);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, 8, 5, TEXT, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, DIM, false);

        Carving shown = menu.busy() && menu.carving() != null ? menu.carving() : menu.selected();
        // Cut to 106 px so a long name stays inside the 111 px right panel.
        g.drawString(font, font.plainSubstrByWidth(icon(shown).getHoverName().getString(), 106),
                99, 17, TEXT, false);
        // Ticks to whole seconds at 20 ticks a second: 30 ticks shows 2.
        g.drawString(font, Component.translatable(K + "time", Math.round(shown.ticks() / 20F)),
                99, 26, DIM, false);

        // The footer line says what the bench is doing, or why it cannot carve.
        Component status;
        int colour;
        if (menu.busy()) {
            status = Component.translatable(K + "carving");
            colour = TEXT;
        } else if (menu.problem() != null) {
            // The problem value is used as a translation key suffix under this screen's prefix.
            status = Component.translatable(K + menu.problem());
            colour = BAD;
        } else {
            status = Component.translatable(K + "ready");
            colour = GOOD;
        }
        g.drawString(font, font.plainSubstrByWidth(status.getString(), 110), 8, 102, colour, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Tier tabs - swap the page.
        int maxTier = maxTier();
        for (int t = 1; t <= maxTier; t++) {
            int tx = leftPos + TAB_X + (t - 1) * 14;
            if (mouseX >= tx && mouseX < tx + TAB_W
                    && mouseY >= topPos + TAB_Y && mouseY < topPos + TAB_Y + 11) {
                // Page changes are local to the screen; nothing is sent.
                tier = t;
                return true;
            }
        }
        // Grid clicks pick a carving; its catalogue index is sent as the button id.
        Carving[] all = page();
        for (int i = 0; i < all.length; i++) {
            int cx = leftPos + GRID_X + (i % COLS) * CELL;
            int cy = topPos + GRID_Y + (i / COLS) * CELL;
            if (mouseX >= cx && mouseX < cx + 18 && mouseY >= cy && mouseY < cy + 18) {
                // A click on the grid is consumed even while busy, so it never falls through to
                // slot handling.
                if (!menu.busy()) {
                    click(menu.catalogue().indexOf(all[i]));
                }
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);

        Carving[] all = page();
        for (int i = 0; i < all.length; i++) {
            int cx = leftPos + GRID_X + (i % COLS) * CELL;
            int cy = topPos + GRID_Y + (i / COLS) * CELL;
            if (mouseX >= cx && mouseX < cx + 18 && mouseY >= cy && mouseY < cy + 18) {
                g.renderTooltip(font, icon(all[i]), mouseX, mouseY);
            }
        }
        // Cost tooltips; tag costs name the tag instead of the icon stack.
        List<PuppetPart.Cost> costs = (menu.busy() && menu.carving() != null
                ? menu.carving() : menu.selected()).costs();
        for (int i = 0; i < costs.size(); i++) {
            int cx = leftPos + 99 + i * 28;
            int cy = topPos + 48 - 14;
            if (mouseX >= cx && mouseX < cx + 16 && mouseY >= cy && mouseY < cy + 16) {
                PuppetPart.Cost cost = costs.get(i);
                Component name = cost.tag() != null
                        ? Component.translatable(K + "any",
                        cost.tag().location().getPath().replace('_', ' '))
                        : cost.icon().getHoverName();
                g.renderTooltip(font, name, mouseX, mouseY);
            }
        }
    }
}
