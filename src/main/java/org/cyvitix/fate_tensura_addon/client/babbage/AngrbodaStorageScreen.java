package org.cyvitix.fate_tensura_addon.client.babbage;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import org.cyvitix.fate_tensura_addon.block.steam.AngrbodaStorageMenu;

/**
 * The Angrboda vault: a double-chest panel showing one 54-slot page of the hub's vault, with
 * page buttons and the page number in the title bar, and a Trash button beside them while the hub
 * has a trash module. The buttons only ask the server's menu; the page and the trash flag come
 * back through the menu's data slots.
 */
public class AngrbodaStorageScreen extends AbstractContainerScreen<AngrbodaStorageMenu> {

    private static final ResourceLocation CHEST = ResourceLocation.withDefaultNamespace(
            "textures/gui/container/generic_54.png");

    /** Grey of the vanilla container labels. */
    private static final int LABEL = 0x404040;

    private Button previous;
    private Button next;
    private Button trash;

    public AngrbodaStorageScreen(AngrbodaStorageMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Six slot rows of 18 px give a height of 114 + 108 = 222, the whole double-chest texture.
        imageHeight = 114 + 6 * 18;
        // This places the inventory label at 222 - 94 = 128, just above the player slots.
        inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();
        previous = addRenderableWidget(Button.builder(Component.literal("<"),
                        b -> click(AngrbodaStorageMenu.BUTTON_PREVIOUS))
                .bounds(leftPos + imageWidth - 96, topPos + 3, 12, 12).build());
        next = addRenderableWidget(Button.builder(Component.literal(">"),
                        b -> click(AngrbodaStorageMenu.BUTTON_NEXT))
                .bounds(leftPos + imageWidth - 60, topPos + 3, 12, 12).build());
        // In the same spot as the trash screen's Back button, so the two swap under the cursor.
        trash = addRenderableWidget(Button.builder(
                        Component.translatable("fate_tensura_addon.angrboda.store.trash"),
                        b -> click(AngrbodaStorageMenu.BUTTON_TRASH))
                .bounds(leftPos + imageWidth - 44, topPos + 3, 40, 12).build());
        refresh();
    }

    /** Sends the button id to the open menu on the server, which pages or opens the trash. */
    private void click(int id) {
        // With no game mode there is nothing to send the click to, so the press does nothing.
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    /**
     * Shows and enables the buttons from the synced menu data: paging only with more than one page
     * and only toward a page that exists, the trash only with a trash module.
     */
    private void refresh() {
        boolean paged = menu.pages() > 1;
        previous.visible = next.visible = paged;
        previous.active = menu.page() > 0;
        next.active = menu.page() < menu.pages() - 1;
        trash.visible = menu.hasTrash();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The data slots arrive after init and change with every page turn.
        refresh();
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // The six-row chest texture is used whole: header, vault rows and player inventory.
        g.blit(CHEST, leftPos, topPos, 0, 0, imageWidth, imageHeight);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        super.renderLabels(g, mouseX, mouseY);
        if (menu.pages() > 1) {
            // The page number out of the page count, centred between the two page buttons; pages
            // count from 1 on screen. No shadow, like the vanilla labels.
            Component page = Component.translatable("fate_tensura_addon.angrboda.store.page",
                    menu.page() + 1, menu.pages());
            g.drawString(font, page, imageWidth - 72 - font.width(page) / 2, titleLabelY, LABEL, false);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // This is drawn last so the hovered slot's tooltip sits above everything.
        renderTooltip(g, mouseX, mouseY);
    }
}
