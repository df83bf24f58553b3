/*
 * Menu for one water mirror, built from a MirrorMenu payload: a rename field, a scrollable list of
 * other mirrors each with an open-to button, and a close button that is active only when the menu
 * reports the mirror as open. Every command is sent with this mirror's own dimension and position
 * as its target. Scrolling follows the same pattern as the works screen: it moves one row and
 * rebuilds, and init carries the typed name across rebuilds by reading it from the old EditBox
 * before replacing it.
 */
package org.cyvitix.fate_tensura_addon.client.morgan;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.MorganPayloads;

public class WaterMirrorScreen extends Screen {
    private static final int WIDTH = 300;
    private static final int ROW = 24;

    private final MorganPayloads.MirrorMenu menu;
    private EditBox name;

    private int left, top;
    private int scroll;
    private int visible;

    public WaterMirrorScreen(MorganPayloads.MirrorMenu menu) {
        super(Component.translatable("fate_tensura_addon.water_mirror.menu"));
        this.menu = menu;
    }

    public static void open(MorganPayloads.MirrorMenu payload) {
        Minecraft.getInstance().setScreen(new WaterMirrorScreen(payload));
    }

    /** Action 0 renames this mirror, 1 opens it to the given mirror, 2 closes it. */
    private void send(int action, String n, ResourceLocation toDim, BlockPos toPos) {
        PacketDistributor.sendToServer(new MorganPayloads.MirrorCommand(
                menu.dim(), menu.pos(), action, n, toDim, toPos));
    }

    @Override
    protected void init() {
        left = (width - WIDTH) / 2;
        int count = menu.others().size();
        // At least one row is reserved even when the list is empty, which leaves room for the
        // no-other message; 110 px goes to the header, name field and close button.
        visible = Math.max(1, Math.min(Math.max(1, count), (height - 110) / ROW));
        // Clamps scroll to 0..count - visible, and to 0 when there are fewer entries than rows.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, count - visible)));
        top = Math.max(8, (height - (84 + visible * ROW)) / 2);

        // The first init fills the field from the payload; later rebuilds keep whatever the player
        // has typed.
        String typed = name == null ? menu.name() : name.getValue();
        name = new EditBox(font, left + 10, top + 24, WIDTH - 90, 18, Component.empty());
        name.setMaxLength(32);
        name.setValue(typed);
        addRenderableWidget(name);

        addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.water_mirror.rename"), b ->
                        send(0, name.getValue(), menu.dim(), menu.pos()))
                .bounds(left + WIDTH - 74, top + 23, 64, 20).build());

        // Stops at the end of the list, so a short or empty list builds fewer buttons than visible
        // rows.
        for (int row = 0; row < Math.min(visible, count - scroll); row++) {
            // The entry is captured at build time, so its button keeps the same target until the
            // next rebuild.
            MorganPayloads.MirrorEntry e = menu.others().get(scroll + row);
            addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.water_mirror.open_to"), b -> {
                        send(1, "", e.dim(), e.pos());
                        // The screen closes right after the request is sent, without waiting for a
                        // reply.
                        onClose();
                    })
                    .bounds(left + WIDTH - 74, top + 52 + row * ROW, 64, 20).build());
        }

        Button close = Button.builder(Component.translatable("fate_tensura_addon.water_mirror.close"), b -> {
            send(2, "", menu.dim(), menu.pos());
            onClose();
        }).bounds(left + WIDTH / 2 - 40, top + 56 + visible * ROW, 80, 20).build();
        // Greyed out unless the payload reports this mirror as open.
        close.active = menu.open();
        addRenderableWidget(close);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        int count = menu.others().size();
        // Uses the same clamp as init, so scrolling never moves the window past the last entry.
        int next = Math.max(0, Math.min(Math.max(0, count - visible), scroll - (int) Math.signum(dy)));
        if (next != scroll) {
            scroll = next;
            rebuildWidgets();
        }
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderTransparentBackground(graphics);
        // Panel height matches init's layout: an 84 px frame plus the reserved rows.
        graphics.fill(left, top, left + WIDTH, top + 84 + visible * ROW, 0xE00A0E1E);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title.copy()
                        .append(menu.open() ? Component.translatable("fate_tensura_addon.water_mirror.is_open") : Component.empty()),
                width / 2, top + 8, 0x7FE4FF);

        if (menu.others().isEmpty()) {
            graphics.drawString(font, Component.translatable("fate_tensura_addon.water_mirror.no_other")
                            .withStyle(ChatFormatting.GRAY),
                    left + 10, top + 58, 0xFFFFFF, true);
        }

        for (int row = 0; row < Math.min(visible, menu.others().size() - scroll); row++) {
            MorganPayloads.MirrorEntry e = menu.others().get(scroll + row);
            int y = top + 52 + row * ROW;
            // Entries flagged as current are drawn in aqua and the rest in white.
            graphics.drawString(font, Component.literal(e.name()).withStyle(e.current() ? ChatFormatting.AQUA : ChatFormatting.WHITE),
                    left + 10, y + 2, 0xFFFFFF, true);
            // The second line shows the dimension path without its namespace and the position in
            // short form.
            graphics.drawString(font, Component.literal(e.dim().getPath() + "  " + e.pos().toShortString())
                            .withStyle(ChatFormatting.DARK_GRAY),
                    left + 10, y + 12, 0xFFFFFF, false);
        }
    }
}
