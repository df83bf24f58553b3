/*
 * Lets the player spread a fixed point pool across five ranked parameters and keep up to four
 * presets, starting from a server tag that the constructor reads for the current ranks, the pool
 * and saved presets. The +/- buttons call change, which commits a step only if the rank stays in
 * range and the total from EnkiduTransfiguration.cost still fits the pool. render recomputes and
 * shows that total on every frame. Apply and preset saves go through send, which packs the current
 * ranks into a ChooseTransfiguration payload for the server; loading a preset only copies it into
 * the local ranks.
 */
package org.cyvitix.fate_tensura_addon.client.enkidu;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.enkidu.EnkiduTransfiguration;
import org.cyvitix.fate_tensura_addon.network.EnkiduPayloads;

/**
 * The Transfiguration build editor: five parameters raised or lowered
 * with +/- buttons within a point pool, four build presets, and apply.
 * Data arrives in a server-built tag; apply and preset saves are sent
 * back to the server the same way.
 */
public class TransfigurationScreen extends Screen {
    private static final int WIDTH = 250;
    private static final int ROW_H = 22;
    /**
     * Current rank index per parameter, edited in place; render reads five entries and uses each
     * to index RANKS and COST.
     */
    private final int[] ranks;
    private final int pool;
    /**
     * Four preset slots; a null slot has no usable preset, and init disables its load button.
     */
    private final int[][] presets = new int[4][];
    private int left;
    private int top;

    public TransfigurationScreen(CompoundTag data) {
        super(Component.translatable("fate_tensura_addon.skill.transfiguration"));
        this.ranks = data.getIntArray("Ranks");
        this.pool = data.getInt("Pool");
        ListTag list = data.getList("Presets", Tag.TAG_INT_ARRAY);
        for (int i = 0; i < this.presets.length; i++) {
            int[] preset = i < list.size() ? list.getIntArray(i) : new int[0];
            // Slots missing from the tag or not holding exactly five values become null.
            this.presets[i] = preset.length == 5 ? preset : null;
        }
    }

    public static void open(CompoundTag data) {
        Minecraft.getInstance().setScreen(new TransfigurationScreen(data));
    }

    @Override
    protected void init() {
        this.left = (this.width - WIDTH) / 2;
        // Centres a panel about 230 pixels tall, but never starts higher than 10 pixels from the
        // top.
        this.top = Math.max(10, (this.height - 230) / 2);
        for (int p = 0; p < 5; p++) {
            final int param = p;
            // Each row puts - at left+110 and + at left+160, leaving the gap where render draws
            // the rank name centred at left+144.
            int y = this.top + 26 + p * ROW_H;
            this.addRenderableWidget(Button.builder(Component.literal("-"), b -> this.change(param, -1))
                    .bounds(this.left + 110, y, 18, 18).build());
            this.addRenderableWidget(Button.builder(Component.literal("+"), b -> this.change(param, 1))
                    .bounds(this.left + 160, y, 18, 18).build());
        }
        // Apply sits 18 pixels below the last row, leaving room for the points line that render
        // draws 4 pixels below the rows.
        int y = this.top + 26 + 5 * ROW_H + 18;
        this.addRenderableWidget(Button.builder(
                        Component.translatable("fate_tensura_addon.transfiguration.apply"), b -> this.send(true, -1))
                .bounds(this.left + 8, y, WIDTH - 16, 20).build());
        for (int i = 0; i < this.presets.length; i++) {
            final int slot = i;
            int x = this.left + 8 + i * 60;
            // Loading overwrites only the local ranks; nothing reaches the server until apply or a
            // save.
            Button load = Button.builder(Component.translatable(
                            "fate_tensura_addon.transfiguration.load", i + 1),
                    b -> System.arraycopy(this.presets[slot], 0, this.ranks, 0, this.ranks.length))
                    .bounds(x, y + 28, 56, 18).build();
            load.active = this.presets[i] != null;
            this.addRenderableWidget(load);
            this.addRenderableWidget(Button.builder(Component.translatable(
                            "fate_tensura_addon.transfiguration.save", i + 1),
                    b -> {
                        // The clone keeps later edits out of the slot, and rebuildWidgets reruns
                        // init so the slot's load button becomes active.
                        this.presets[slot] = this.ranks.clone();
                        this.send(false, slot);
                        this.rebuildWidgets();
                    }).bounds(x, y + 50, 56, 18).build());
        }
    }

    /** Local check of a +/- step against the rank range and point pool. */
    private void change(int param, int delta) {
        // A step past either end of RANKS is ignored; an in-range step is tried on a copy and kept
        // only if the new total cost is at most the pool, so +/- can never overspend.
        int next = this.ranks[param] + delta;
        if (next < 0 || next >= EnkiduTransfiguration.RANKS.length) return;
        int[] tried = this.ranks.clone();
        tried[param] = next;
        if (EnkiduTransfiguration.cost(tried) <= this.pool) this.ranks[param] = next;
    }

    /** Send to the server: apply (closes the screen) or save a preset. */
    private void send(boolean apply, int slot) {
        CompoundTag data = new CompoundTag();
        data.putIntArray("Ranks", this.ranks.clone());
        data.putBoolean("Apply", apply);
        // Slot -1 marks an apply with no preset save; a save sends its slot with Apply false.
        data.putInt("Save", slot);
        PacketDistributor.sendToServer(new EnkiduPayloads.ChooseTransfiguration(data));
        // Only apply closes the screen; a save leaves it open for more editing.
        if (apply) this.onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background and widgets are drawn first, then the labels on top.
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, this.top + 6, 0x00E8D9A0);
        int used = EnkiduTransfiguration.cost(this.ranks);
        for (int p = 0; p < 5; p++) {
            // Text sits five pixels below its row's buttons so it lines up with their middle.
            int y = this.top + 31 + p * ROW_H;
            graphics.drawString(this.font, Component.translatable(
                    "fate_tensura_addon.transfiguration." + EnkiduTransfiguration.PARAM_KEYS[p]),
                    this.left + 8, y, 0x00FFFFFF);
            graphics.drawCenteredString(this.font, EnkiduTransfiguration.RANKS[this.ranks[p]],
                    this.left + 144, y, 0x009FE8A0);
            graphics.drawString(this.font, Component.translatable(
                    "fate_tensura_addon.transfiguration.cost", EnkiduTransfiguration.COST[this.ranks[p]]),
                    this.left + 186, y, 0x00A0A0A0);
        }
        int y = this.top + 26 + 5 * ROW_H + 4;
        graphics.drawCenteredString(this.font, Component.translatable(
                        "fate_tensura_addon.transfiguration.points", used, this.pool)
                        .withStyle(used == this.pool ? ChatFormatting.GREEN : ChatFormatting.YELLOW),
                this.width / 2, y, 0x00FFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the editor is open.
        return false;
    }
}
