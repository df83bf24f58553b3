/*
 * Shows a treasury menu in the vanilla six-row chest frame, with previous and next page buttons
 * and a column of vault figures to the right of the frame. The buttons pass their ids to the menu
 * through the game mode's inventory-button click. The labels read page, rank, relic count and
 * riches from the menu on every frame.
 */
package org.cyvitix.fate_tensura_addon.client.gilgamesh;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import org.cyvitix.fate_tensura_addon.gate.Treasury;
import org.cyvitix.fate_tensura_addon.gate.TreasuryMenu;

/** Vanilla six-row chest frame with page buttons and vault status beside it. */
public class TreasuryScreen extends AbstractContainerScreen<TreasuryMenu> {
    private static final ResourceLocation CHEST = ResourceLocation.withDefaultNamespace(
        "textures/gui/container/generic_54.png");

    public TreasuryScreen(TreasuryMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The frame is 176 by 222 pixels, and the inventory label sits at 222 - 94 = 128, above
        // the player inventory rows.
        this.imageWidth = 176;
        this.imageHeight = 222;
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();
        // Previous/next page buttons, sent to the menu as button ids 0 and 1.
        addRenderableWidget(Button.builder(Component.literal("<"), b -> click(0))
            .bounds(this.leftPos + this.imageWidth + 4, this.topPos + 18, 20, 20).build());
        addRenderableWidget(Button.builder(Component.literal(">"), b -> click(1))
            .bounds(this.leftPos + this.imageWidth + 26, this.topPos + 18, 20, 20).build());
    }

    /**
     * Does nothing while the client or its game mode is absent. Otherwise it sends the id for the
     * container identified by menu.containerId.
     */
    private void click(int id) {
        if (this.minecraft != null && this.minecraft.gameMode != null) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The top blit covers the title bar and six slot rows (6 * 18 + 17 = 125 pixels). The
        // bottom blit draws the 96-pixel player inventory section from texture row 126 directly
        // beneath it.
        graphics.blit(CHEST, this.leftPos, this.topPos, 0, 0, this.imageWidth, 6 * 18 + 17);
        graphics.blit(CHEST, this.leftPos, this.topPos + 6 * 18 + 17, 0, 126, this.imageWidth, 96);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0x8A6A10, false);
        graphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY,
            0x404040, false);
        // Vault status in the strip beside the storage section.
        int x = this.imageWidth + 4;
        // Label coordinates are relative to the frame, so x = imageWidth + 4 lines the text up
        // with the buttons. The page is shown one-based, so page 0 of 3 reads as 1 of 3.
        graphics.drawString(this.font, Component.translatable("fate_tensura_addon.treasury.page",
            this.menu.page() + 1, this.menu.pageCount()), x, 44, 0xF0D070, true);
        // The rank is clamped to 0..6 before indexing RANKS, so a rank of 9 shows RANKS[6] and a
        // rank of -1 shows RANKS[0].
        graphics.drawString(this.font, Component.translatable("fate_tensura_addon.treasury.rank",
            Treasury.RANKS[Math.max(0, Math.min(6, this.menu.rank()))]),
            x, 58, 0xF0D070, true);
        graphics.drawString(this.font, Component.translatable("fate_tensura_addon.treasury.relics",
            this.menu.relicCount()), x, 72, 0xF0D070, true);
        graphics.drawString(this.font, Component.translatable("fate_tensura_addon.treasury.riches",
            this.menu.riches(), 30), x, 86, 0xF0D070, true);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Tooltips are drawn after super.render so they appear on top of the slots and widgets.
        this.renderTooltip(graphics, mouseX, mouseY);
    }
}
