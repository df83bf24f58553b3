/*
 * Lists every CasterTools.Kind as a row with its icon, name and cost line, plus a Make button that
 * sends a Construct payload carrying the kind's ordinal to the server. Only the rows that fit on
 * screen are built. Scrolling moves the first row index and rebuilds the widgets, and both init
 * and render index Kind.values() from scroll. Whether a row is usable comes from open(kind):
 * Avalon kinds check the local player, and mastered kinds check the flag taken from the server's
 * payload. The game keeps running behind the screen.
 */
package org.cyvitix.fate_tensura_addon.client.altriacaster;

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

import org.cyvitix.fate_tensura_addon.altriacaster.CasterTools;
import org.cyvitix.fate_tensura_addon.network.AltriaCasterPayloads;
import org.cyvitix.fate_tensura_addon.race.servant.altriacaster.AltriaCasterRace;

/** The construction screen: what can be built, what is needed, what is locked. */
public class CasterConstructionScreen extends Screen {

    /**
     * Panel width in pixels; the Make buttons and the scroll bar sit against its right edge.
     */
    private static final int WIDTH = 340;
    /**
     * Pixel height of one row; the rows start 22 pixels below the panel top.
     */
    private static final int ROW = 34;
    /**
     * Taken from the server's payload and used only to unlock kinds flagged as mastered.
     */
    private final boolean mastered;
    private int left;
    private int top;
    /**
     * Index in Kind.values() of the first visible row, kept between 0 and count() - visible so
     * scroll + row stays within the array.
     */
    private int scroll;
    private int visible;

    public CasterConstructionScreen(boolean mastered) {
        super(Component.translatable("fate_tensura_addon.caster_tools.title"));
        this.mastered = mastered;
    }

    /** Opened on request of the server. */
    public static void open(AltriaCasterPayloads.OpenConstruction payload) {
        Minecraft.getInstance().setScreen(new CasterConstructionScreen(payload.mastered()));
    }

    private static int count() {
        return CasterTools.Kind.values().length;
    }

    @Override
    protected void init() {
        left = (width - WIDTH) / 2;
        // Rows that fit after a 16-pixel margin and the 26-pixel frame, clamped to between 1 and
        // count(); a screen 240 high gives (240 - 42) / 34 = 5 rows.
        visible = Math.max(1, Math.min(count(), (height - 16 - 26) / ROW));
        // Clamped again on every init because a resize can grow visible, which would otherwise
        // push scroll + row past the last kind.
        scroll = Math.max(0, Math.min(scroll, count() - visible));
        // Centres the panel with a floor of 8; with height 240 and 5 rows, (240 - (26 + 170)) / 2
        // = 22.
        top = Math.max(8, (height - (26 + visible * ROW)) / 2);
        for (int row = 0; row < visible; row++) {
            CasterTools.Kind kind = CasterTools.Kind.values()[scroll + row];
            // The ordinal is copied into a local so each button's lambda sends a fixed position,
            // and the payload carries that position rather than the kind itself.
            int ordinal = kind.ordinal();
            Button button = Button.builder(Component.translatable("fate_tensura_addon.caster_tools.make"),
                    b -> PacketDistributor.sendToServer(new AltriaCasterPayloads.Construct(ordinal)))
                    .bounds(left + WIDTH - 62, top + 22 + row * ROW + 6, 50, 20).build();
            // Locked kinds still show a Make button, but it is disabled.
            button.active = open(kind);
            addRenderableWidget(button);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        // The sign reduces any wheel delta to one row per event, and a positive dy moves toward
        // the first row. With 8 kinds, 5 rows and scroll 3, dy -1 gives min(3, 4) = 3, so nothing
        // changes.
        int next = Math.max(0, Math.min(count() - visible, scroll - (int) Math.signum(dy)));
        if (next != scroll) {
            scroll = next;
            // Rebuilding clears the widgets and runs init again, which recreates the buttons for
            // the new window of rows.
            rebuildWidgets();
        }
        // Returns true even when no scroll happened, so the event always stops at this screen.
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The base render draws the background and the buttons first, so the text and icons below
        // land on top.
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, top + 7, 0xF0D070);
        for (int row = 0; row < visible; row++) {
            CasterTools.Kind kind = CasterTools.Kind.values()[scroll + row];
            int y = top + 22 + row * ROW;
            boolean open = open(kind);
            // The kind's count becomes the stack size, so the decorations show how many one build
            // yields.
            graphics.renderItem(new ItemStack(kind.item(), kind.count), left + 8, y + 6);
            graphics.renderItemDecorations(font, new ItemStack(kind.item(), kind.count), left + 8, y + 6);
            graphics.drawString(font, kind.item().getDescription().copy()
                    .withStyle(open ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY), left + 30, y + 4, 0xFFFFFF);
            MutableComponent line = Component.translatable("fate_tensura_addon.caster_tools.cost", (long) kind.mp);
            for (CasterTools.Need need : kind.needs) {
                // Each need appends its count and name after the MP cost, for example ", 2x"
                // followed by the name.
                line.append(", ").append(need.count() + "x ").append(need.name().get());
            }
            // Kinds that yield more than one item get a count prefix in front of the cost line.
            if (kind.count > 1) {
                line = Component.literal(kind.count + "x - ").append(line);
            }
            // A locked row replaces the whole cost line with a locked message, and Avalon kinds
            // get their own wording.
            if (!open) {
                line = Component.translatable(kind.avalon
                        ? "fate_tensura_addon.caster_tools.locked_avalon"
                        : "fate_tensura_addon.caster_tools.locked");
            }
            List<FormattedCharSequence> lines = font.split(line
                    .withStyle(open ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY), 240);
            // The line is wrapped at 240 pixels, and only the first two wrapped lines are drawn so
            // the text stays inside the row.
            for (int k = 0; k < Math.min(2, lines.size()); k++) {
                graphics.drawString(font, lines.get(k), left + 30, y + 14 + k * 9, 0xFFFFFF);
            }
            // The description shows as a tooltip over the icon.
            if (mouseX >= left + 8 && mouseX < left + 24 && mouseY >= y + 6 && mouseY < y + 22) {
                graphics.renderTooltip(font, Component.translatable(
                        "item.fate_tensura_addon." + kind.id + ".tooltip"), mouseX, mouseY);
            }
        }
        // The scroll bar appears only when some kinds are not shown.
        if (visible < count()) {
            int x = left + WIDTH - 6;
            int trackHeight = visible * ROW;
            // Thumb height is proportional to the shown fraction, with a floor of 12; 8 kinds with
            // 5 shown gives 170 * 5 / 8 = 106.
            int barHeight = Math.max(12, trackHeight * visible / count());
            // Thumb offset scales with scroll; in that example scroll 3 of 3 puts it at (170 -
            // 106) * 3 / 3 = 64, which is the bottom of the track.
            int barY = top + 22 + (trackHeight - barHeight) * scroll / Math.max(1, count() - visible);
            graphics.fill(x, top + 22, x + 3, top + 22 + trackHeight, 0x60FFFFFF);
            graphics.fill(x, barY, x + 3, barY + barHeight, 0xFFF0D070);
        }
    }

    /** Avalon kinds need Avalon; mastered kinds need mastery; the rest are always open. */
    private boolean open(CasterTools.Kind kind) {
        // The Avalon check takes priority, so the mastered flag is never consulted for Avalon
        // kinds.
        if (kind.avalon) {
            return AltriaCasterRace.avalon(Minecraft.getInstance().player);
        }
        return !kind.mastered || mastered;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderTransparentBackground(graphics);
        // Panel height matches init's 26-pixel frame plus the visible rows, so the rows and the
        // background stay aligned.
        graphics.fill(left, top, left + WIDTH, top + 26 + visible * ROW, 0xE0101828);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
