/*
 * Client screen for a talisman table at a given block position, opened when the server sends an
 * OpenTable payload. It lays out five fixed rows, ranks 0 to 4, each showing paper plus that
 * rank's ink giving its talisman, with cost, durability and potency text. A row's Write button
 * sends a Write payload with the table position and rank, so the actual writing happens on the
 * server.
 */
package org.cyvitix.fate_tensura_addon.client.tamamo;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.item.tamamo.TalismanRanks;
import org.cyvitix.fate_tensura_addon.magus.curse.Talismans;
import org.cyvitix.fate_tensura_addon.network.TamamoPayloads;

/**
 * The talisman table screen. Each row is one rank: paper plus that
 * rank's ink makes its talisman, shown with the write cost, durability
 * and potency, and a button that asks the server to write it.
 */
public class TalismanTableScreen extends Screen {

    private static final int W = 300;
    private static final int ROW = 30;

    private final BlockPos pos;

    public TalismanTableScreen(BlockPos pos) {
        super(Component.translatable("block.fate_tensura_addon.talisman_table"));
        this.pos = pos;
    }

    public static void open(TamamoPayloads.OpenTable payload) {
        Minecraft.getInstance().setScreen(new TalismanTableScreen(payload.pos()));
    }

    private int top() {
        // Centres the five 30-pixel rows vertically: a screen 240 high puts the first row at 45.
        return this.height / 2 - 5 * ROW / 2;
    }

    @Override
    protected void init() {
        // init can run again, e.g. on a resize; clearing first leaves exactly the five buttons
        // built below.
        this.clearWidgets();
        int x = this.width / 2 - W / 2;
        for (int rank = 0; rank < 5; rank++) {
            // Copy of the loop index, since the lambda needs an effectively final value.
            final int r = rank;
            // Each button sits at the right end of its 300-pixel row, 54 wide and 4 pixels below
            // the row top.
            this.addRenderableWidget(Button.builder(
                    Component.translatable("fate_tensura_addon.talisman_table.write"),
                    b -> PacketDistributor.sendToServer(new TamamoPayloads.Write(this.pos, r)))
                    .bounds(x + W - 54, this.top() + rank * ROW + 4, 54, 20)
                    .build());
        }
    }

    @Override
    public void render(GuiGraphics gfx, int mx, int my, float partialTick) {
        super.render(gfx, mx, my, partialTick);
        int x = this.width / 2 - W / 2;
        gfx.drawCenteredString(this.font, this.title, this.width / 2, this.top() - 18, 0xF2C46A);
        for (int rank = 0; rank < 5; rank++) {
            int y = this.top() + rank * ROW;
            // Row background in translucent dark red, 2 pixels shorter than the row so rows stay
            // visually separate.
            gfx.fill(x - 4, y, x + W + 4, y + ROW - 2, 0x60201010);
            // Icons advance left to right: paper at x, plus at x+19, ink at x+27, arrow at x+46,
            // talisman at x+60, text from x+80.
            int ix = x;
            gfx.renderItem(new ItemStack(Items.PAPER), ix, y + 6);
            ix += 19;
            gfx.drawString(this.font, "+", ix, y + 10, 0xFFFFFF);
            ix += 8;
            gfx.renderItem(new ItemStack(TalismanRanks.ink(rank)), ix, y + 6);
            ix += 19;
            gfx.drawString(this.font, "->", ix, y + 10, 0xFFFFFF);
            ix += 14;
            ItemStack talisman = new ItemStack(TalismanRanks.talisman(rank));
            gfx.renderItem(talisman, ix, y + 6);
            int tx = ix + 20;
            gfx.drawString(this.font, talisman.getHoverName(), tx, y + 4, 0xF2E6C8);
            gfx.drawString(this.font,
                    Component.translatable("fate_tensura_addon.talisman_table.stats",
                            (int) Talismans.WRITE_COST[rank],
                            Talismans.durability(rank),
                            String.format("%.2f", Talismans.potency(rank))),
                    tx, y + 15, 0xB0A090);
            // Hovering over the first 76 pixels picks a tooltip by 27-pixel slot: 0 to 26 paper,
            // 27 to 53 ink, 54 to 75 talisman.
            if (mx >= x && mx < x + 76 && my >= y + 6 && my < y + 22) {
                int slot = (mx - x) / 27;
                ItemStack shown = slot == 0 ? new ItemStack(Items.PAPER)
                        : slot == 1 ? new ItemStack(TalismanRanks.ink(rank)) : talisman;
                gfx.renderTooltip(this.font, shown, mx, my);
            }
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the table is open.
        return false;
    }
}
