/*
 * Lets the player pick one warrior kind and a count for Blood Army from a compound tag passed to
 * open, then sends the choice to the server as a ChooseArmy payload. The constructor reads and
 * clamps the tag's values once. init lays out a seven-row scrolling list of warrior buttons, the
 * count buttons and two action buttons. Every click that changes choice or scroll calls
 * rebuildWidgets, so init runs again with the new state. render reads the selected warrior's stats
 * on every frame, so count changes need no rebuild.
 */
package org.cyvitix.fate_tensura_addon.client.medb;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.MedbPayloads;

/**
 * Choose the warrior kind and count for Blood Army. Shows the selected warrior's
 * stats and cost, and sends the confirmed choice to the server.
 */
public class BloodArmyScreen extends Screen {
    /**
     * Layout constants in pixels: panel width, number of visible list rows and the vertical step
     * between rows.
     */
    private static final int WIDTH = 280, ROWS = 7, ROW_H = 20;

    private final ListTag warriors;
    private final int cap, alive;
    private final double mp;
    /**
     * choice indexes warriors, count is the number requested, and scroll is the index of the first
     * warrior shown in the top row.
     */
    private int choice, count, scroll;
    private int left, top;

    public BloodArmyScreen(CompoundTag data) {
        super(Component.translatable("fate_tensura_addon.skill.mother_of_the_nameless_warrior"));
        warriors = data.getList("Warriors", 10); // 10 = CompoundTag
        cap = data.getInt("Cap");
        alive = data.getInt("Alive");
        mp = data.getDouble("Mp");
        // With an empty list the upper bound drops to 0, so choice is 0 and selected() returns an
        // empty tag whose stats read as 0.
        choice = Mth.clamp(data.getInt("Choice"), 0, Math.max(0, warriors.size() - 1));
        // A cap of 0 or less still allows a count of 1.
        count = Mth.clamp(data.getInt("Count"), 1, Math.max(1, cap));
        // Scrolls so the chosen row sits at the bottom of the view. With 12 warriors and choice 9,
        // min(3, 5) = 3 shows rows 3 to 9. With choice 2 the result is -4, which is floored to 0.
        scroll = Math.max(0, Math.min(choice - ROWS + 1, warriors.size() - ROWS));
    }

    public static void open(CompoundTag data) {
        Minecraft.getInstance().setScreen(new BloodArmyScreen(data));
    }

    private CompoundTag selected() {
        return warriors.getCompound(choice);
    }

    @Override
    protected void init() {
        left = (width - WIDTH) / 2;
        top = Math.max(10, (height - 230) / 2);

        // Each button captures its own index, and the chosen button gets a leading arrow, which is
        // why a selection rebuilds the widgets.
        for (int row = 0; row < ROWS && scroll + row < warriors.size(); row++) {
            int index = scroll + row;
            CompoundTag warrior = warriors.getCompound(index);
            String name = warrior.getString("Name");
            Component label = Component.literal((index == choice ? "> " : "") + name);
            addRenderableWidget(Button.builder(label, b -> {
                choice = index;
                rebuildWidgets();
            }).bounds(left + 8, top + 24 + row * ROW_H, 150, 18).build());
        }
        // Scroll arrows appear only when the list is longer than the visible rows, and they sit
        // beside the first and last visible rows.
        if (warriors.size() > ROWS) {
            addRenderableWidget(Button.builder(Component.literal("^"), b -> {
                scroll = Math.max(0, scroll - 1);
                rebuildWidgets();
            }).bounds(left + 160, top + 24, 14, 18).build());
            addRenderableWidget(Button.builder(Component.literal("v"), b -> {
                scroll = Math.min(warriors.size() - ROWS, scroll + 1);
                rebuildWidgets();
            }).bounds(left + 160, top + 24 + (ROWS - 1) * ROW_H, 14, 18).build());
        }

        // Count changes show up on the next frame without a rebuild, because render reads count
        // directly.
        addRenderableWidget(Button.builder(Component.literal("-"), b -> count = Math.max(1, count - 1))
                .bounds(left + 184, top + 112, 20, 18).build());
        addRenderableWidget(Button.builder(Component.literal("+"), b -> count = Math.min(Math.max(1, cap), count + 1))
                .bounds(left + 248, top + 112, 20, 18).build());

        addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.medb.army.raise"),
                b -> send(true)).bounds(left + 40, top + 196, 95, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> send(false))
                .bounds(left + 145, top + 196, 95, 20).build());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        int before = scroll;
        // Moves one row per event whatever the wheel delta. Wheel up (positive dy) moves the list
        // up, clamped to the last full page. The event is always reported as handled.
        scroll = Mth.clamp(scroll - (int) Math.signum(dy), 0, Math.max(0, warriors.size() - ROWS));
        if (scroll != before) {
            rebuildWidgets();
        }
        return true;
    }

    /** Publish the exact choice + whether to (re)start; closes the screen. */
    private void send(boolean raise) {
        // Raise asks the server to start or restart with this choice. Done sends the same choice
        // with raise set to false.
        PacketDistributor.sendToServer(new MedbPayloads.ChooseArmy(choice, count, raise));
        Minecraft.getInstance().setScreen(null);
    }

    @Override
    public void onClose() {
        // Persist the chosen kind/count even if the screen is dismissed without raising.
        PacketDistributor.sendToServer(new MedbPayloads.ChooseArmy(choice, count, false));
        super.onClose();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, top + 6, 0xE04050);

        CompoundTag w = selected();
        int x = left + 184, y = top + 26;
        // Hp and Atk are shown at 80% of the stored values, rounded.
        g.drawString(font, Component.translatable("fate_tensura_addon.medb.army.hp", Math.round(w.getDouble("Hp") * 0.8)), x, y, 0xFFD0D0);
        g.drawString(font, Component.translatable("fate_tensura_addon.medb.army.atk", Math.round(w.getDouble("Atk") * 0.8)), x, y + 12, 0xFFD0D0);
        g.drawString(font, Component.translatable("fate_tensura_addon.medb.army.each", String.format("%,d", Math.round(w.getDouble("Cost")))), x, y + 24, 0xFFD0D0);

        g.drawString(font, Component.translatable("fate_tensura_addon.medb.army.count"), x, top + 100, 0xFFFFFF);
        g.drawCenteredString(font, Integer.toString(count), left + 226, top + 117, 0xFFFFFF);

        g.drawString(font, Component.translatable("fate_tensura_addon.medb.army.alive", alive, cap), x, top + 138, 0xC0C0C0);
        // Cost is charged only for free slots. Cost 1500, count 5, cap 10 and 7 alive gives 1500 ×
        // 3 = 4500, drawn red when it exceeds the player's MP.
        long total = Math.round(w.getDouble("Cost") * Math.min(count, Math.max(0, cap - alive)));
        g.drawString(font, Component.translatable("fate_tensura_addon.medb.army.total", String.format("%,d", total)), left + 8, top + 172, total > mp ? 0xFF5050 : 0x80FF80);
        g.drawString(font, Component.translatable("fate_tensura_addon.medb.army.mp", String.format("%,d", Math.round(mp))), left + 150, top + 172, 0x80C0FF);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running in single-player while the screen is open.
        return false;
    }
}
