/*
 * Shows a Magic Battery panel for one block position without pausing the game. The screen stores
 * only that position and looks up the battery block entity again on every tick and every frame, so
 * it always shows the client's current values. The tick method closes the screen once the player
 * moves out of reach or the block entity is gone. The render method draws a framed panel and then
 * either an unconnected notice or a fill gauge, the flow lines and a time estimate; the time
 * helper formats that estimate.
 */
package org.cyvitix.fate_tensura_addon.client.magus;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.cyvitix.fate_tensura_addon.magus.workshop.MagicBatteryBlockEntity;

/**
 * The Magic Battery's panel: stored amount, flow rates, and an estimate of when the
 * battery empties or fills.
 */
public class MagicBatteryScreen extends Screen {

    /**
     * Fixed panel size in pixels; the panel is centred on the screen.
     */
    private static final int W = 196;
    private static final int H = 104;

    private static final int TEXT = 0xD8E4FF;
    private static final int DIM = 0x9FB2D6;

    /**
     * The battery is found through this position each time, never held as a reference.
     */
    private final BlockPos pos;

    private MagicBatteryScreen(BlockPos pos) {
        super(Component.translatable("block.fate_tensura_addon.magic_battery"));
        this.pos = pos;
    }

    /**
     * The only way to create the screen; it replaces any screen already open.
     */
    public static void open(BlockPos pos) {
        Minecraft.getInstance().setScreen(new MagicBatteryScreen(pos));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void tick() {
        // A squared distance of 64 means the screen closes when the player is more than 8 blocks
        // from the block's centre.
        if (minecraft == null || minecraft.player == null
                || minecraft.player.distanceToSqr(this.pos.getCenter()) > 64.0
                || minecraft.level == null
                || !(minecraft.level.getBlockEntity(this.pos) instanceof MagicBatteryBlockEntity)) {
            onClose();
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // When the battery is missing, only the base screen is drawn until the next tick closes
        // the screen.
        if (minecraft == null || minecraft.level == null
                || !(minecraft.level.getBlockEntity(this.pos) instanceof MagicBatteryBlockEntity battery)) {
            return;
        }
        int x0 = (this.width - W) / 2;
        int y0 = (this.height - H) / 2;
        // Three nested fills, each inset by one pixel, give a two-pixel border around the dark
        // body.
        g.fill(x0, y0, x0 + W, y0 + H, 0xFF969FB9);
        g.fill(x0 + 1, y0 + 1, x0 + W - 1, y0 + H - 1, 0xFF50AAD2);
        g.fill(x0 + 2, y0 + 2, x0 + W - 2, y0 + H - 2, 0xFF141C30);

        g.drawString(this.font, this.title, x0 + 8, y0 + 7, TEXT, false);

        // An unconnected battery shows only the notice and skips the gauge, flows and estimate.
        if (!battery.connected()) {
            g.drawString(this.font, Component.translatable("fate_tensura_addon.battery.unconnected"),
                    x0 + 8, y0 + 30, 0xFF7070, false);
            return;
        }

        // Fill gauge.
        int barX = x0 + 8, barY = y0 + 22, barW = W - 16;
        // A capacity of zero or less gives an empty bar instead of dividing by zero, and min
        // clamps overfill to a full bar. For example, 250 of 1000 gives 0.25, which fills 44 of
        // the 178 inner pixels.
        float fill = battery.capacity() <= 0 ? 0f
                : Math.min(1f, (float) battery.stored() / battery.capacity());
        g.fill(barX, barY, barX + barW, barY + 12, 0xFF3A4A6C);
        g.fill(barX + 1, barY + 1, barX + barW - 1, barY + 11, 0xFF0B1020);
        g.fillGradient(barX + 1, barY + 1, barX + 1 + (int) ((barW - 2) * fill), barY + 11,
                0xFF8CE6FF, 0xFF3C7CD0);
        // The stored/capacity label is centred on the bar and shrunk to fit inside it.
        ArcaneButton.drawFitted(g, Component.translatable("fate_tensura_addon.battery.stored",
                        battery.stored(), battery.capacity()), x0 + W / 2, barY + 2, barW - 6,
                0xFFFFFF, true);

        // Flows.
        int net = battery.generated() - battery.used();
        g.drawString(this.font, Component.translatable("fate_tensura_addon.battery.generated",
                battery.generated()), x0 + 8, y0 + 42, 0x8CF08C, false);
        g.drawString(this.font, Component.translatable("fate_tensura_addon.battery.used",
                battery.used()), x0 + 8, y0 + 54, 0xFFB060, false);
        // A plus sign is added only for zero or positive net, because a negative number already
        // carries its minus sign.
        g.drawString(this.font, Component.translatable("fate_tensura_addon.battery.net",
                (net >= 0 ? "+" : "") + net), x0 + 8, y0 + 66, net >= 0 ? 0x8CE6FF : 0xFF7070, false);

        // Time until the battery empties or fills.
        Component eta;
        if (net < 0) {
            // Integer division truncates: 1000 stored at a net of -30 gives 33 seconds.
            int seconds = battery.stored() / -net;
            eta = Component.translatable("fate_tensura_addon.battery.empty_in", time(seconds));
        } else if (net > 0 && battery.stored() < battery.capacity()) {
            // For example, capacity 5000, stored 2000 and net 40 give 75 seconds to full.
            int seconds = (battery.capacity() - battery.stored()) / net;
            eta = Component.translatable("fate_tensura_addon.battery.full_in", time(seconds));
        } else {
            // Reached when net is zero, or when net is positive and the battery is already full;
            // it shows full if stored has reached capacity, otherwise idle.
            eta = Component.translatable(battery.stored() >= battery.capacity()
                    ? "fate_tensura_addon.battery.full" : "fate_tensura_addon.battery.idle");
        }
        ArcaneButton.drawFitted(g, eta, x0 + 8, y0 + 82, W - 16, DIM, false);
    }

    private static String time(int seconds) {
        // 3725 gives "1h 2m"; leftover seconds are dropped at this size.
        if (seconds >= 3600) {
            return (seconds / 3600) + "h " + ((seconds % 3600) / 60) + "m";
        }
        // 125 gives "2m 5s".
        if (seconds >= 60) {
            return (seconds / 60) + "m " + (seconds % 60) + "s";
        }
        return seconds + "s";
    }
}
