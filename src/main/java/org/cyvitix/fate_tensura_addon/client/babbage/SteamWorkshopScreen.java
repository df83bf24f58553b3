/*
 * Shows a scrolling list of the recipes in SteamRecipes.ALL. Each row has the product icon and
 * name, a gated label when one applies, material icons with counts coloured by whether the player
 * has enough, the MP cost and a build button. The button sends a Craft payload carrying the
 * recipe's list index. init builds one button per recipe and works out the layout. Scrolling only
 * moves and hides buttons through layoutButtons, while render draws rows for the same scroll and
 * visibleRows window. The game is not paused while the screen is open.
 */
package org.cyvitix.fate_tensura_addon.client.babbage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.item.steam.SteamRecipes;
import org.cyvitix.fate_tensura_addon.network.SteamWorkshopPayloads;

/**
 * 蒸汽工坊的建造列表界面：列出图纸，点「建造」向服务器发送建造请求，
 * 悬停物品图标显示物品提示。
 */
public class SteamWorkshopScreen extends Screen {

    /**
     * Each row is 22 pixels tall, but its background fills only ROW_H - 2 pixels, leaving a
     * 2-pixel gap between rows.
     */
    private static final int ROW_H = 22;
    private static final int WIDTH = 420;

    /**
     * Held in the same order as SteamRecipes.ALL, so buttons.get(i) belongs to recipe i.
     */
    private final List<Button> buttons = new ArrayList<>();
    private int left;
    private int top;
    private int visibleRows;
    /**
     * Index of the first visible recipe. It is not reset in init, only clamped, so the position
     * survives a re-init.
     */
    private int scroll;

    public SteamWorkshopScreen() {
        super(Component.translatable("fate_tensura_addon.screen.steam_workshop"));
    }

    public static void open() {
        Minecraft.getInstance().setScreen(new SteamWorkshopScreen());
    }

    @Override
    protected void init() {
        // init can run again, for example on resize, so the list is rebuilt from scratch rather
        // than added to.
        buttons.clear();
        left = (width - WIDTH) / 2;
        // Fits as many rows as the screen height allows, after 50 pixels of margin, but never more
        // rows than recipes and never fewer than 1. For example, a height of 300 gives 250 / 22 =
        // 11, and with 5 recipes the result is 5.
        visibleRows = Math.max(1, Math.min(SteamRecipes.ALL.size(), (height - 50) / ROW_H));
        // Centres the rows vertically, but keeps top at 26 or more so the title at top - 14 and
        // the ▲ at top - 24 stay on screen.
        top = Math.max(26, (height - visibleRows * ROW_H) / 2);
        scroll = Mth.clamp(scroll, 0, maxScroll());
        for (int i = 0; i < SteamRecipes.ALL.size(); i++) {
            // Copies i into a separate variable because the lambda needs a value that does not
            // change. Each button sends its own recipe index.
            int index = i;
            Button button = Button.builder(Component.translatable("fate_tensura_addon.screen.steam_workshop.build"),
                            b -> PacketDistributor.sendToServer(new SteamWorkshopPayloads.Craft(index)))
                    .bounds(left + WIDTH - 50, 0, 48, 18)
                    .build();
            buttons.add(addRenderableWidget(button));
        }
        layoutButtons();
    }

    private int maxScroll() {
        // For example, 15 recipes with 11 visible rows give a maximum scroll of 4. It is 0 when
        // every recipe fits.
        return Math.max(0, SteamRecipes.ALL.size() - visibleRows);
    }

    private void layoutButtons() {
        for (int i = 0; i < buttons.size(); i++) {
            int row = i - scroll;
            Button button = buttons.get(i);
            // Buttons outside the visible window are hidden but still placed, so scrolling only
            // needs to update visible and y.
            button.visible = row >= 0 && row < visibleRows;
            button.setY(top + row * ROW_H + 1);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Moves exactly one row per wheel event, whatever its size. A positive scrollY (wheel up)
        // lowers the index, and the value is clamped to the valid range.
        int next = Mth.clamp(scroll - (int) Math.signum(scrollY), 0, maxScroll());
        if (next != scroll) {
            scroll = next;
            layoutButtons();
        }
        return true;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        Player player = Minecraft.getInstance().player;
        // Material counts need the client player, so nothing past the widgets is drawn without
        // one.
        if (player == null) return;
        g.drawCenteredString(this.font, this.title, width / 2, top - 14, 0xE8D8A8);
        ItemStack tooltip = ItemStack.EMPTY;
        for (int row = 0; row < visibleRows; row++) {
            int i = row + scroll;
            // Stops drawing when the window extends past the end of the list.
            if (i >= SteamRecipes.ALL.size()) break;
            SteamRecipes.Recipe recipe = SteamRecipes.ALL.get(i);
            int y = top + row * ROW_H;
            g.fill(left, y, left + WIDTH, y + ROW_H - 2, 0x90201810);
            // 名称 + 产物
            ItemStack product = new ItemStack(recipe.result().get());
            g.renderItem(product, left + 3, y + 2);
            // Gated recipes draw the name 4 pixels higher so the gated label fits below it at y +
            // 11.
            AngrbodaScreen.fit(g, this.font, product.getHoverName(), left + 22, y + (SteamRecipes.GATED.contains(recipe.id()) ? 2 : 6), 140, 0xF0E0C0);
            if (SteamRecipes.GATED.contains(recipe.id())) {
                g.drawString(this.font, Component.translatable("fate_tensura_addon.screen.steam_workshop.gated"), left + 22, y + 11, 0xC080FF);
            }
            // Hit box for the 16×16 product icon. The tooltip is drawn only after the loop, so it
            // appears on top of every row.
            if (mouseX >= left + 3 && mouseX < left + 19 && mouseY >= y + 2 && mouseY < y + 18) {
                tooltip = product;
            }
            // 所需材料（白字足量、红字不足）
            int x = left + 166;
            for (SteamRecipes.Cost cost : recipe.materials()) {
                ItemStack material = new ItemStack(cost.item().get());
                g.renderItem(material, x, y + 2);
                // In instabuild (creative) mode every material shows as enough, whatever the
                // player is carrying.
                boolean enough = player.getAbilities().instabuild
                        || SteamRecipes.count(player, cost) >= cost.count();
                g.drawString(this.font, String.valueOf(cost.count()), x + 11, y + 11,
                        enough ? 0xFFFFFF : 0xFF5555);
                if (mouseX >= x && mouseX < x + 16 && mouseY >= y + 2 && mouseY < y + 18) {
                    tooltip = material;
                }
                x += 20;
            }
            // %,d groups the digits with separators. The cast to long lets the format accept the
            // MP value.
            g.drawString(this.font, String.format("%,d MP", (long) recipe.mp()), left + WIDTH - 118, y + 6, 0x88CCFF);
        }
        // The arrows appear only when more rows exist above (scroll > 0) or below (scroll <
        // maxScroll()).
        if (scroll > 0) g.drawCenteredString(this.font, "▲", width / 2, top - 24, 0xE8D8A8);
        if (scroll < maxScroll()) g.drawCenteredString(this.font, "▼", width / 2, top + visibleRows * ROW_H + 2, 0xE8D8A8);
        // Drawn last, so the tooltip for whichever icon was hovered in the loop sits above
        // everything else.
        if (!tooltip.isEmpty()) g.renderTooltip(this.font, tooltip, mouseX, mouseY);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
