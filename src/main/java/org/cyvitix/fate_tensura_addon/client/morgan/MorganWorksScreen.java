/*
 * Lists every MorganWorks.Kind as a scrollable panel of rows, each with an icon, a name, a cost
 * line and a make button that sends the kind's ordinal to the server. init works out how many rows
 * fit, clamps the scroll offset and builds one button per visible row, with each button capturing
 * its kind index. mouseScrolled moves the offset by one row and rebuilds the widgets so those
 * captured indices follow the scroll. render draws the same window of kinds, from scroll to scroll
 * + visible, using the same row spacing and the 22 px header offset as the buttons, plus a
 * scrollbar when not every kind fits.
 */
package org.cyvitix.fate_tensura_addon.client.morgan;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.morgan.MorganWorks;
import org.cyvitix.fate_tensura_addon.network.MorganPayloads;

public class MorganWorksScreen extends Screen {
    private static final int WIDTH = 360;
    private static final int ROW = 34;

    private int left, top;
    private int scroll;
    private int visible;

    public MorganWorksScreen() {
        super(Component.translatable("fate_tensura_addon.morgan_works.title"));
    }

    public static void open(MorganPayloads.OpenWorks payload) {
        Minecraft.getInstance().setScreen(new MorganWorksScreen());
    }

    private static int count() {
        return MorganWorks.Kind.values().length;
    }

    @Override
    protected void init() {
        left = (width - WIDTH) / 2;
        // Rows that fit after a 16 px margin and the 26 px header, kept between 1 and the number
        // of kinds; for example, height 240 gives (240 - 42) / 34 = 5 rows.
        visible = Math.max(1, Math.min(count(), (height - 16 - 26) / ROW));
        // Re-clamps on every init, including resizes, so the last page never runs past the end;
        // with 8 kinds and 5 visible, scroll stays within 0..3.
        scroll = Math.max(0, Math.min(scroll, count() - visible));
        top = Math.max(8, (height - (26 + visible * ROW)) / 2);

        for (int row = 0; row < visible; row++) {
            // The index is fixed when the button is built, which is why scrolling has to rebuild
            // the widgets rather than just redraw.
            int i = scroll + row;
            addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.morgan_works.make"), btn ->
                            PacketDistributor.sendToServer(new MorganPayloads.MakeWork(i)))
                    .bounds(left + WIDTH - 62, top + 22 + row * ROW + 6, 50, 20).build());
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        // Only the sign of dy is used, so each wheel event moves exactly one row; positive dy
        // (wheel up) moves toward the first kind.
        int next = Math.max(0, Math.min(count() - visible, scroll - (int) Math.signum(dy)));
        if (next != scroll) {
            scroll = next;
            rebuildWidgets();
        }
        // Always consumes the scroll event, even when already at an end.
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderTransparentBackground(graphics);
        // Panel height matches the header plus the visible rows, so it lines up with the buttons
        // built in init.
        graphics.fill(left, top, left + WIDTH, top + 26 + visible * ROW, 0xE00A0E1E);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, top + 7, 0x7FE4FF);

        for (int row = 0; row < visible; row++) {
            MorganWorks.Kind kind = MorganWorks.Kind.values()[scroll + row];
            int y = top + 22 + row * ROW;

            // A kind with its own icon texture is drawn from that texture; otherwise it shows its
            // output item with the stack count overlaid.
            if (kind.icon != null) {
                graphics.blit(kind.icon, left + 8, y + 6, 0, 0, 16, 16, 16, 16);
            } else {
                ItemStack icon = new ItemStack(kind.out.get(), kind.count);
                graphics.renderItem(icon, left + 8, y + 6);
                graphics.renderItemDecorations(font, icon, left + 8, y + 6);
            }

            graphics.drawString(font, Component.translatable("fate_tensura_addon.morgan_works." + kind.id)
                            .withStyle(ChatFormatting.WHITE),
                    left + 30, y + 4, 0xFFFFFF, true);

            // The cost line starts with kind.mp and then appends each needed item as "count x
            // name".
            MutableComponent line = Component.translatable("fate_tensura_addon.morgan_works.cost", (long) kind.mp);
            for (MorganWorks.Need need : kind.needs) {
                line.append(", ").append(need.count() + "x ").append(need.item().get().getDescription());
            }
            // Wraps to WIDTH - 100 px so the text stops short of the button column, and only the
            // first two wrapped lines are drawn; anything further is cut off.
            List<FormattedCharSequence> lines = font.split(line.withStyle(ChatFormatting.AQUA), WIDTH - 100);
            for (int k = 0; k < Math.min(2, lines.size()); k++) {
                graphics.drawString(font, lines.get(k), left + 30, y + 14 + k * 9, 0xFFFFFF, true);
            }

            // The tooltip shows only while the cursor is over the 16x16 icon square of that row.
            if (mouseX >= left + 8 && mouseX < left + 24 && mouseY >= y + 6 && mouseY < y + 22) {
                graphics.renderTooltip(font,
                        font.split(Component.translatable("fate_tensura_addon.morgan_works." + kind.id + ".tooltip"), 220),
                        mouseX, mouseY);
            }
        }

        if (visible < count()) {
            int x = left + WIDTH - 6;
            int h = visible * ROW;
            // The thumb height is proportional to the visible share, with a minimum of 12 px; for
            // example, 5 of 10 kinds gives h = 170 and bar = 85.
            int bar = Math.max(12, h * visible / count());
            // The thumb moves over h - bar in proportion to scroll; the Math.max guard avoids
            // dividing by zero, although this branch only runs when count exceeds visible.
            int y0 = top + 22 + (h - bar) * scroll / Math.max(1, count() - visible);
            graphics.fill(x, top + 22, x + 3, top + 22 + h, 0x60FFFFFF);
            graphics.fill(x, y0, x + 3, y0 + bar, 0xFF7FE4FF);
        }
    }
}
