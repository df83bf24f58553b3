/*
 * Shows a paged list of the other online players and lets the user pick one as a disguise target,
 * or pick the own shape while disguised. The screen is opened from an OpenMenu payload, whose
 * disguised flag decides whether the own-shape button appears. init() rebuilds the sorted list and
 * every widget, and the page buttons change page and call it again. A choice sends a Choose
 * payload to the server and closes the screen.
 */
package org.cyvitix.fate_tensura_addon.client.serenity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.ShapeshiftPayloads;

/**
 * Player picker for Shapeshift: a paged button list of the other online players; clicking a row
 * sends the choice to the server. While disguised, an extra button returns to the own shape.
 */
public class ShapeshiftScreen extends Screen {

    /**
     * Ten rows per page; W and H are the width and height of each row button in pixels.
     */
    private static final int PER_PAGE = 10;
    private static final int W = 160;
    private static final int H = 20;

    private final boolean disguised;
    private final List<PlayerInfo> players = new ArrayList<>();
    /**
     * This zero-based page index lives outside init(), so it survives every rebuild that init()
     * performs.
     */
    private int page;

    public ShapeshiftScreen(boolean disguised) {
        super(Component.translatable("fate_tensura_addon.shapeshift.title"));
        this.disguised = disguised;
    }

    public static void open(ShapeshiftPayloads.OpenMenu payload) {
        Minecraft.getInstance().setScreen(new ShapeshiftScreen(payload.disguised()));
    }

    @Override
    protected void init() {
        // The list is refilled on each init(), so paging also picks up players who joined or left
        // since the last rebuild.
        players.clear();
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() != null && mc.player != null) {
            for (PlayerInfo info : mc.getConnection().getOnlinePlayers()) {
                // Players are matched against the local player's UUID, which keeps the local
                // player out of the list.
                if (!info.getProfile().getId().equals(mc.player.getUUID())) players.add(info);
            }
        }
        players.sort(Comparator.comparing(i -> i.getProfile().getName().toLowerCase()));

        clearWidgets();
        int x = width / 2 - W / 2;
        // Rows start 110 pixels above the center, and render() draws the title 16 pixels higher
        // still.
        int y = height / 2 - 110;
        // On page 2, from is 20 and the rows show players 20 to 29, or fewer on the last page.
        int from = page * PER_PAGE;
        for (int i = from; i < Math.min(players.size(), from + PER_PAGE); i++) {
            PlayerInfo info = players.get(i);
            addRenderableWidget(Button.builder(Component.literal(info.getProfile().getName()),
                    b -> choose(info.getProfile().getId())
            ).bounds(x, y + (i - from) * (H + 2), W, H).build());
        }
        // The bottom row always sits below ten row slots, however many rows are shown. The page
        // arrows flank it on either side, and the own-shape button fills its middle.
        int bottom = y + PER_PAGE * (H + 2) + 6;
        if (page > 0) {
            addRenderableWidget(Button.builder(Component.literal("<"), b -> {
                page--;
                init();
            }).bounds(x - 26, bottom, 20, H).build());
        }
        // With 25 players, page 1 starts at 10 and 20 < 25 shows ">", while page 2 starts at 20
        // and 30 is not below 25, so no ">" appears.
        if (from + PER_PAGE < players.size()) {
            addRenderableWidget(Button.builder(Component.literal(">"), b -> {
                page++;
                init();
            }).bounds(x + W + 6, bottom, 20, H).build());
        }
        if (disguised) {
            // The nil UUID asks the server for the own shape back.
            addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.shapeshift.own_shape"),
                    b -> choose(new UUID(0L, 0L))
            ).bounds(x, bottom, W, H).build());
        }
    }

    private void choose(UUID uuid) {
        // The payload is sent before the screen closes, so each click sends exactly one choice.
        PacketDistributor.sendToServer(new ShapeshiftPayloads.Choose(uuid));
        onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, height / 2 - 110 - 16, 0xD0B0FF);
        // The empty-list message is drawn at the center, where the first rows would otherwise be.
        if (players.isEmpty()) {
            graphics.drawCenteredString(font, Component.translatable("fate_tensura_addon.shapeshift.nobody"),
                    width / 2, height / 2, 0xA0A0A0);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false means the screen does not pause the game while it is open.
        return false;
    }
}
