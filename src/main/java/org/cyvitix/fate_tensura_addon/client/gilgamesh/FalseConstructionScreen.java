/*
 * Lets the player pick one item from a server-sent price list and ask the server to make 1, 16 or
 * 64 of it. The constructor resolves each id to an Item and records its MP cost. Typing in the
 * search box filters the list, which a 12 by 6 grid shows a row at a time under the scroll offset.
 * Clicking a cell sets the selection that the count buttons send, and the hovered cell shows a
 * cost tooltip.
 */
package org.cyvitix.fate_tensura_addon.client.gilgamesh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.GilgameshPayloads;

/**
 * 贋作投影の検索UI。検索欄+12x6グリッド(スクロール)+個数指定ボタン。
 * 検索はアイテム名・IDの小文字部分一致。選択したアイテムと個数を
 * {@link GilgameshPayloads.MakeItem} でサーバーへ送る。
 */
public class FalseConstructionScreen extends Screen {
    private static final int COLS = 12;
    private static final int ROWS = 6;
    private static final int CELL = 20;
    /**
     * Panel width is the grid plus an 8-pixel margin on each side: 8 + 12 * 20 + 8 = 256.
     */
    private static final int WIDTH = 8 + COLS * CELL + 8;

    /**
     * Keeps the server's order; if an id appears twice the item is listed twice and price keeps
     * the last cost.
     */
    private final List<Item> all = new ArrayList<>();
    private final Map<Item, Long> price = new HashMap<>();
    /**
     * Starts as the same list object as all and is replaced, never modified in place, by filter.
     */
    private List<Item> shown = new ArrayList<>();
    private EditBox search;
    private int scroll;
    private int left;
    private int top;
    private Item selected;

    public FalseConstructionScreen(List<GilgameshPayloads.Priced> items) {
        super(Component.translatable("fate_tensura_addon.false_construction.title"));
        for (GilgameshPayloads.Priced p : items) {
            Item item = BuiltInRegistries.ITEM.get(p.item());
            all.add(item);
            price.put(item, p.mp());
        }
        this.shown = all;
    }

    public static void open(List<GilgameshPayloads.Priced> items) {
        Minecraft.getInstance().setScreen(new FalseConstructionScreen(items));
    }

    @Override
    protected void init() {
        left = (this.width - WIDTH) / 2;
        // Vertical centering uses a 220-pixel panel height (the 120-pixel grid plus 100), with at
        // least 8 pixels above it.
        top = Math.max(8, (this.height - (ROWS * CELL + 100)) / 2);
        // init runs again on resize; carrying the old text over keeps the search. The responder is
        // attached after setValue, so the existing filtered list is kept rather than rebuilt.
        String query = search == null ? "" : search.getValue();
        search = new EditBox(this.font, left + 8, top + 18, WIDTH - 16, 16,
                Component.translatable("fate_tensura_addon.false_construction.search"));
        search.setValue(query);
        search.setResponder(this::filter);
        addRenderableWidget(search);
        // Count buttons sit 22 pixels below the grid's bottom edge (top + 164), leaving room for
        // the selection line at top + 170.
        int by = top + 44 + ROWS * CELL + 22;
        int[] counts = {1, 16, 64};
        for (int i = 0; i < counts.length; i++) {
            int n = counts[i];
            addRenderableWidget(Button.builder(
                    Component.translatable("fate_tensura_addon.false_construction.make", n),
                    b -> make(n)).bounds(left + 8 + i * 82, by, 78, 20).build());
        }
        setInitialFocus(search);
    }

    private void filter(String query) {
        String q = query.toLowerCase(Locale.ROOT).trim();
        if (q.isEmpty()) {
            shown = all;
        } else {
            List<Item> out = new ArrayList<>();
            for (Item item : all) {
                // Names match regardless of case; the registry id is compared as-is against the
                // lowercased, trimmed query.
                if (item.getDescription().getString().toLowerCase(Locale.ROOT).contains(q)
                        || BuiltInRegistries.ITEM.getKey(item).toString().contains(q)) {
                    out.add(item);
                }
            }
            shown = out;
        }
        // Resets to the first row so an offset from a longer list can't point past the shorter
        // result.
        scroll = 0;
    }

    private void make(int count) {
        if (selected == null) return;
        // Caps the request at one stack, e.g. 64 on an item with max stack 16 sends 16, and an
        // unstackable item sends 1.
        int n = Math.min(count, selected.getDefaultInstance().getMaxStackSize());
        PacketDistributor.sendToServer(new GilgameshPayloads.MakeItem(
                BuiltInRegistries.ITEM.getKey(selected), n));
    }

    private int rows() {
        // Ceiling division: 25 items need (25 + 11) / 12 = 3 rows.
        return (shown.size() + COLS - 1) / COLS;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        // Scrolling up (positive dy) moves the offset one row back, clamped to [0, rows - 6]; with
        // 100 items (9 rows) the offset stays between 0 and 3.
        scroll = Math.max(0, Math.min(Math.max(0, rows() - ROWS), scroll - (int) Math.signum(dy)));
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Integer division truncates toward zero, so a point up to 19 pixels left of or above the
        // grid also yields 0; the explicit >= checks below exclude those.
        int gx = (int) (mouseX - (left + 8)) / CELL;
        int gy = (int) (mouseY - (top + 44)) / CELL;
        if (mouseX >= left + 8 && mouseY >= top + 44 && gx < COLS && gy < ROWS) {
            // The scroll offset is in rows, so the visible row gy maps to list row scroll + gy.
            int index = (scroll + gy) * COLS + gx;
            if (index < shown.size()) {
                selected = shown.get(index);
                return true;
            }
        }
        // Clicks on empty cells or outside the grid go to the widgets, and the selection stays as
        // it was, even if a later search hides it.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, top + 6, 0xF0D070);
        Item hovered = null;
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                int index = (scroll + r) * COLS + c;
                // Stops at the first missing item; every later row starts at a larger index, so it
                // stops at once too.
                if (index >= shown.size()) break;
                Item item = shown.get(index);
                int x = left + 8 + c * CELL;
                int y = top + 44 + r * CELL;
                if (item == selected) {
                    // Highlight is 18 pixels square, while hover detection below uses the full
                    // 20-pixel cell.
                    graphics.fill(x, y, x + CELL - 2, y + CELL - 2, 0x80F0C040);
                }
                graphics.renderItem(new ItemStack(item), x + 1, y + 1);
                if (mouseX >= x && mouseX < x + CELL && mouseY >= y && mouseY < y + CELL) {
                    hovered = item;
                }
            }
        }
        int iy = top + 44 + ROWS * CELL + 6;
        if (selected != null) {
            graphics.drawString(this.font, Component.translatable(
                    "fate_tensura_addon.false_construction.selected",
                    selected.getDescription(),
                    price.getOrDefault(selected, 0L)).withStyle(ChatFormatting.GOLD),
                    left + 8, iy, 0xFFFFFF, true);
        }
        if (hovered != null) {
            graphics.renderTooltip(this.font, List.of(
                    hovered.getDescription(),
                    Component.translatable("fate_tensura_addon.false_construction.cost",
                            price.getOrDefault(hovered, 0L)).withStyle(ChatFormatting.GOLD)),
                    Optional.empty(), mouseX, mouseY);
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderTransparentBackground(graphics);
        // Panel is 44 + 120 + 48 = 212 pixels high, reaching past the count buttons, which end at
        // top + 206.
        graphics.fill(left, top, left + WIDTH, top + 44 + ROWS * CELL + 48, 0xE0200C04);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }
}
