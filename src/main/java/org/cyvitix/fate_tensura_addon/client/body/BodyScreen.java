/*
 * Draws the body menu as a 176×192 self-filled panel. It shows slot backgrounds, a framed player
 * preview that follows the mouse, and two clickable mystic eye cells. eyeAt hit-tests the fixed
 * eye cells for both tooltips and clicks, and a click on an owned eye sends action 10 plus its
 * index to the server. The highlighted eye is read from the player's Look in BodyClient, so the
 * highlight changes only once the server sends a new Look. Empty body slots are named through
 * SLOT_KEYS.
 */
package org.cyvitix.fate_tensura_addon.client.body;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.body.BodyMenu;
import org.cyvitix.fate_tensura_addon.magus.MysticEyes;
import org.cyvitix.fate_tensura_addon.network.BodyPayloads;

/**
 * 176×192 body screen: the body slots, a player preview and the mystic eye cells,
 * on a self-drawn panel.
 */
public class BodyScreen extends AbstractContainerScreen<BodyMenu> {
    /** Top-left of the first eye cell, relative to the screen. */
    private static final int EYE_X = 128;
    private static final int EYE_Y = 14;

    /** Tooltip keys for empty body slots, by slot index. */
    private static final String[] SLOT_KEYS = {
            "face", "arm_r", "arm_l", "leg_r", "leg_l", "trinket", "trinket", "trinket", "trinket"};

    /**
     * The sizes are set in the constructor so that the container screen's init centres leftPos and
     * topPos on the 176×192 panel.
     */
    public BodyScreen(BodyMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 176;
        imageHeight = 192;
        inventoryLabelY = 99;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        renderTooltip(g, mouseX, mouseY);

        // Name the empty body slots.
        if (hoveredSlot != null && !hoveredSlot.hasItem() && hoveredSlot.index < SLOT_KEYS.length) {
            g.renderTooltip(font, Component.translatable("fate_tensura_addon.body.slot."
                    + SLOT_KEYS[hoveredSlot.index]), mouseX, mouseY);
        }

        int eye = eyeAt(mouseX, mouseY);
        if (eye >= 0) {
            List<ManasSkillInstance> eyes = eyes();
            List<Component> lines = new ArrayList<>();
            // A cell with no owned eye still shows a hint line instead of a skill name.
            if (eye < eyes.size()) {
                lines.add(eyes.get(eye).getSkill().getName().copy().withStyle(ChatFormatting.LIGHT_PURPLE));
                lines.add(Component.translatable("fate_tensura_addon.body.eye_pick")
                        .withStyle(ChatFormatting.GRAY));
            } else {
                lines.add(Component.translatable("fate_tensura_addon.body.eye_empty")
                        .withStyle(ChatFormatting.GRAY));
            }
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
        }
    }

    // Mystic eyes

    private List<ManasSkillInstance> eyes() {
        // Returns an empty list when there is no player, so callers can size-check it directly.
        return minecraft == null || minecraft.player == null
                ? List.of()
                : MysticEyes.owned(minecraft.player);
    }

    private int eyeAt(double mouseX, double mouseY) {
        // There are two 18 px cells, 20 px apart. With leftPos 100, cell 1 spans x 248 to 265.
        // Returns -1 outside both cells.
        for (int i = 0; i < 2; i++) {
            int x = leftPos + EYE_X + i * 20;
            int y = topPos + EYE_Y;
            if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) return i;
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int eye = eyeAt(mouseX, mouseY);
        // Only owned eyes take the click, sending 10 for the first eye and 11 for the second.
        // Clicks on an empty cell fall through to normal slot handling.
        if (eye >= 0 && eye < eyes().size()) {
            PacketDistributor.sendToServer(new BodyPayloads.Action(10 + eye));
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        int x0 = leftPos;
        int y0 = topPos;

        panel(g, x0, y0, imageWidth, imageHeight);

        // Frame of the player preview.
        g.fill(x0 + 51, y0 + 7, x0 + 125, y0 + 82, 0xFF000000);
        g.fill(x0 + 52, y0 + 8, x0 + 124, y0 + 81, 0xFF3A3A44);

        // Slot backgrounds.
        for (Slot slot : menu.slots) {
            // A slot's x and y mark its item's top-left corner, so the 18 px background starts one
            // pixel up and to the left.
            slot(g, x0 + slot.x - 1, y0 + slot.y - 1, 0xFF8B8B8B);
        }

        // Eye cells; the picked one is highlighted.
        List<ManasSkillInstance> eyes = eyes();
        BodyPayloads.Look look = minecraft == null || minecraft.player == null
                ? null
                : BodyClient.look(minecraft.player.getId());
        // With no look, the first eye counts as picked. A cell is highlighted only when it holds
        // an owned eye and matches the pick.
        int pick = look == null ? 0 : look.eyePick();
        for (int i = 0; i < 2; i++) {
            int x = x0 + EYE_X + i * 20;
            int y = y0 + EYE_Y;
            slot(g, x, y, i < eyes.size() && i == pick ? 0xFFB06CC8 : 0xFF6E5A78);
            if (i < eyes.size()) {
                ResourceLocation icon = eyes.get(i).getSkill().getSkillIcon();
                // The 16×16 icon sits inside the cell's one-pixel border.
                if (icon != null) g.blit(icon, x + 1, y + 1, 0.0F, 0.0F, 16, 16, 16, 16);
            }
        }
        // Count of eyes beyond the two shown.
        if (eyes.size() > 2) {
            // Only two eyes are drawn and clickable. With five owned eyes, this reads +3 under the
            // cells.
            g.drawString(font, "+" + (eyes.size() - 2), x0 + EYE_X + 2, y0 + EYE_Y + 22, 0xFFE0B0F0, false);
        }

        // Player preview that follows the mouse.
        if (minecraft != null && minecraft.player != null) {
            InventoryScreen.renderEntityInInventoryFollowsMouse(g, x0 + 52, y0 + 8,
                    x0 + 124, y0 + 81, 30, 0.0625F, mouseX, mouseY, minecraft.player);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Label coordinates are relative to the panel, since AbstractContainerScreen draws labels
        // translated by leftPos and topPos. The eye heading sits 5 px from the top, above the
        // cells.
        g.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
        g.drawString(font, Component.translatable("fate_tensura_addon.body.eyes"),
                EYE_X, 5, 0x404040, false);
    }

    /** Raised grey panel: light top-left edge, dark bottom-right edge. */
    private static void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xFF000000);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFFFFFFF);
        g.fill(x + 2, y + 2, x + w - 1, y + h - 1, 0xFF555555);
        g.fill(x + 2, y + 2, x + w - 2, y + h - 2, 0xFFC6C6C6);
    }

    /**
     * Uses the same overwrite order with the edges swapped: dark on the top and left, white on the
     * bottom and right, and a 16 px inner square in the given colour, giving a sunken look.
     */
    private static void slot(GuiGraphics g, int x, int y, int inner) {
        g.fill(x, y, x + 18, y + 18, 0xFF373737);
        g.fill(x + 1, y + 1, x + 18, y + 18, 0xFFFFFFFF);
        g.fill(x + 1, y + 1, x + 17, y + 17, inner);
    }
}
