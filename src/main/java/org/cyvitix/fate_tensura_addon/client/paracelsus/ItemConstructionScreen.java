/*
 * A client-side grid screen that lists craftable entries in three tabs (0 schematics, 1 jewels, 2
 * works) and sends a craft request to the server when an entry is clicked. The tab list is rebuilt
 * from Construction on every call to entries(), so drawing, hit-testing and scrolling always see
 * the current lists. The linked and mastered flags are fixed when the screen opens. The layout
 * fields are set in init(), which must run before render or any mouse handler uses them.
 */
package org.cyvitix.fate_tensura_addon.client.paracelsus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.magus.paracelsus.Construction;
import org.cyvitix.fate_tensura_addon.network.ParacelsusPayloads;

/**
 * Paracelsus' Item Construction ledger.
 *
 * Three tabs: schematics, enchanted jewels (greater jewels unlock once the skill is mastered)
 * and works. Jewels and works need a linked state. Clicks are sent to the server as craft
 * requests; this screen only draws the lists.
 */
public class ItemConstructionScreen extends Screen {
    private static final int COLS = 9;
    private static final int CELL = 22;
    private static final int PAD = 10;

    private final boolean linked;
    private final boolean mastered;
    /**
     * Tab index 0 to 2; scroll counts whole rows hidden above the view, not pixels.
     */
    private int tab = 0;
    private int left, top, scroll, visibleRows;

    public ItemConstructionScreen(boolean linked, boolean mastered) {
        super(Component.translatable("fate_tensura_addon.screen.paracelsus_construction"));
        this.linked = linked;
        this.mastered = mastered;
    }

    public static void open(boolean linked, boolean mastered) {
        Minecraft.getInstance().setScreen(new ItemConstructionScreen(linked, mastered));
    }

    /**
     * Jewel and work tabs stay empty unless linked, which makes render show the needs_leyline
     * notice instead of a grid.
     */
    private List<ItemStack> entries() {
        List<ItemStack> out = new ArrayList<>();
        if (tab == 0) {
            for (Item item : Construction.schematics()) out.add(new ItemStack(item));
        } else if (tab == 1 && linked) {
            for (int i = 0; i < Construction.jewelEntries(mastered); i++) out.add(Construction.jewel(i));
        } else if (tab == 2 && linked) {
            for (Construction.Work w : Construction.works(Minecraft.getInstance().player)) out.add(new ItemStack(w.item().get()));
        }
        return out;
    }

    /**
     * The index is a position in the current tab's entries() list, so it must come from the same
     * tab; tab 1 maps it straight to jewelCost.
     */
    private double cost(int index) {
        if (tab == 2) return Construction.works(Minecraft.getInstance().player).get(index).cost();
        return tab == 0 ? Construction.schematicCost(Construction.schematics().get(index).asItem())
                : Construction.jewelCost(index);
    }

    /**
     * Ceiling division into rows of 9; for example, 10 entries give (10 + 8) / 9 = 2 rows.
     */
    private int rows() {
        return (entries().size() + COLS - 1) / COLS;
    }

    @Override
    protected void init() {
        // The panel is 9 * 22 + 2 * 10 = 218 px wide. With a 250 px high window, visibleRows =
        // min(8, 160 / 22) = 7 and top = max(40, (250 - 154) / 2) = 48.
        int w = COLS * CELL + PAD * 2;
        this.left = (this.width - w) / 2;
        this.visibleRows = Math.max(1, Math.min(8, (this.height - 90) / CELL));
        this.top = Math.max(40, (this.height - visibleRows * CELL) / 2);

        String[] tabs = {"schematics", "jewels", "works"};
        // Three buttons of (218 - 4) / 3 = 71 px, spaced 2 px apart and placed 30 px above the
        // grid.
        int tabWidth = (w - 4) / tabs.length;
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            addRenderableWidget(Button.builder(
                    Component.translatable("fate_tensura_addon.screen.paracelsus_construction." + tabs[i]),
                    b -> setTab(index)).bounds(left + i * (tabWidth + 2), top - 30, tabWidth, 18).build());
        }
    }

    private void setTab(int index) {
        this.tab = index;
        // Resetting the scroll keeps a position from a longer tab from pointing past the end of a
        // shorter one.
        this.scroll = 0;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel up (positive scrollY) lowers scroll by one row. The value is clamped to 0..rows -
        // visibleRows; for example, 4 rows with 2 visible allow scroll 0 to 2.
        this.scroll = Mth.clamp(scroll - (int) Math.signum(scrollY), 0, Math.max(0, rows() - visibleRows));
        return true;
    }

    private int at(double mouseX, double mouseY) {
        // Columns start after the left padding, so mouseX = left + 10 + 50 gives col 2; the 2 px
        // gap at the edge of a cell still counts as that cell.
        int col = (int) Math.floor((mouseX - left - PAD) / (double) CELL);
        int row = (int) Math.floor((mouseY - top) / (double) CELL);
        if (col < 0 || col >= COLS || row < 0 || row >= visibleRows) return -1;
        // Adds the scrolled rows back in, so row 0, col 3 at scroll 2 becomes index 21.
        int index = (row + scroll) * COLS + col;
        return index < entries().size() ? index : -1;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int index = at(mouseX, mouseY);
        // Only the left button crafts; other buttons and clicks outside the grid fall through to
        // the widgets.
        if (index >= 0 && button == 0) {
            // Shift-click builds a small batch of jewels; everything else is single.
            int amount = (hasShiftDown() && tab == 1) ? 8 : 1;
            PacketDistributor.sendToServer(new ParacelsusPayloads.Craft(tab, index, amount));
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        super.render(g, mouseX, mouseY, partialTicks);
        int w = COLS * CELL + PAD * 2;
        g.drawCenteredString(this.font, this.title, this.width / 2, top - 44, 0xE8E0F8);
        // Dark translucent backdrop, padded 6 px above and below the visible rows.
        g.fill(left, top - 6, left + w, top + visibleRows * CELL + 6, 0xA0181420);

        List<ItemStack> entries = entries();
        if (entries.isEmpty()) {
            g.drawCenteredString(this.font,
                    Component.translatable("fate_tensura_addon.skill.paracelsus_item_construction.needs_leyline"),
                    this.width / 2, top + 20, 0xFF7070);
            return;
        }

        int hovered = at(mouseX, mouseY);
        for (int row = 0; row < visibleRows; row++)
            for (int col = 0; col < COLS; col++) {
                int index = (row + scroll) * COLS + col;
                // This break leaves only the column loop, but every later row has larger indices,
                // so nothing more is drawn.
                if (index >= entries.size()) break;
                int x = left + PAD + col * CELL, y = top + row * CELL;
                g.fill(x, y, x + CELL - 2, y + CELL - 2, index == hovered ? 0x80C8B0FF : 0x50FFFFFF);
                g.renderItem(entries.get(index), x + 2, y + 2);
            }

        if (scroll > 0) g.drawCenteredString(this.font, "▲", this.width / 2, top - 6 - 9, 0xE8E0F8);
        // The down arrow shows while rows remain below the view.
        if (scroll < rows() - visibleRows)
            g.drawCenteredString(this.font, "▼", this.width / 2, top + visibleRows * CELL + 8, 0xE8E0F8);
        if (tab == 1)
            g.drawCenteredString(this.font,
                    Component.translatable(mastered
                            ? "fate_tensura_addon.screen.paracelsus_construction.batch"
                            : "fate_tensura_addon.screen.paracelsus_construction.greater_locked"),
                    this.width / 2, top + visibleRows * CELL + 20, 0xA090C0);

        if (hovered >= 0) {
            List<Component> tip = new ArrayList<>();
            tip.add(entries.get(hovered).getHoverName());
            // The cost is truncated to a long and grouped, so 1234.7 shows as "1,234 MP".
            tip.add(Component.literal(String.format("%,d MP", (long) cost(hovered))).withStyle(ChatFormatting.AQUA));
            if (tab == 2) {
                // Ingredient lines, red when the player carries too few (creative always has enough).
                LocalPlayer player = Minecraft.getInstance().player;
                for (Construction.Need need : Construction.works(player).get(hovered).needs()) {
                    // A line turns red only when the player is not in creative and carries fewer
                    // than the needed count.
                    boolean owned = player.getAbilities().instabuild || need.carried(player) >= need.count();
                    tip.add(Component.literal(need.count() + " x ").append(need.name().get())
                            .withStyle(owned ? ChatFormatting.GRAY : ChatFormatting.RED));
                }
            }
            g.renderComponentTooltip(this.font, tip, mouseX, mouseY);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while the screen is open.
        return false;
    }
}
