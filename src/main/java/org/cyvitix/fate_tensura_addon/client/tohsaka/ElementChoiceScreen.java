/*
 * Shows the five elements as a centred row of buttons and enables only those listed in free.
 * Clicking an enabled button sends ChooseElement with the screen's level and the element id to the
 * server, then closes the screen. The title and the hint line are translation keys suffixed with
 * the level, and a coloured bar under each button marks its element.
 */
package org.cyvitix.fate_tensura_addon.client.tohsaka;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.TohsakaPayloads;

public class ElementChoiceScreen extends Screen {

    private static final List<String> ALL = List.of("fire", "earth", "water", "wind", "space");
    /**
     * Indexed in parallel with ALL, so bar i takes COLOURS[i]; the two lists must stay in the same
     * order and length.
     */
    private static final int[] COLOURS = {0xFF6A30, 0xB08850, 0x4A90E0, 0x9FE8C0, 0xB070F0};

    private final int level;
    private final List<String> free;

    private ElementChoiceScreen(int level, List<String> free) {
        super(Component.translatable("fate_tensura_addon.tohsaka.choose." + level));
        this.level = level;
        this.free = free;
    }

    public static void open(int level, List<String> free) {
        Minecraft mc = Minecraft.getInstance();
        // Does nothing while any other screen is open, so an open screen is never replaced.
        if (mc.screen == null) {
            mc.setScreen(new ElementChoiceScreen(level, free));
        }
    }

    @Override
    protected void init() {
        int w = 90;
        int gap = 6;
        // With five buttons this is 5 * 90 + 4 * 6 = 474 pixels, which is centred horizontally.
        int total = ALL.size() * w + (ALL.size() - 1) * gap;
        int x = (this.width - total) / 2;
        int y = this.height / 2 + 4;

        for (String id : ALL) {
            Button b = Button.builder(Component.translatable("fate_tensura_addon.tohsaka.element." + id), btn -> {
                        PacketDistributor.sendToServer(new TohsakaPayloads.ChooseElement(level, id));
                        onClose();
                    })
                    .bounds(x, y, w, 20)
                    .tooltip(Tooltip.create(Component.translatable("fate_tensura_addon.tohsaka.element." + id + ".hint")))
                    .build();
            // Unavailable elements are still shown, but greyed out and unclickable.
            b.active = free.contains(id);
            addRenderableWidget(b);
            x += w + gap;
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, height / 2 - 34, 0xFFE8C070);
        g.drawCenteredString(font, Component.translatable("fate_tensura_addon.tohsaka.choose.hint." + level),
                width / 2, height / 2 - 18, 0xFFBBBBBB);

        // A coloured bar under each button hints at its element.
        int w = 90;
        int gap = 6;
        // Repeats the layout from init(), so button positions and bar positions line up only if
        // both are changed together. Buttons span height/2 + 4 to + 24, and the bars sit two
        // pixels below them.
        int x = (this.width - (ALL.size() * w + (ALL.size() - 1) * gap)) / 2;
        for (int i = 0; i < ALL.size(); i++) {
            g.fill(x, height / 2 + 26, x + w, height / 2 + 28, 0xFF000000 | COLOURS[i]);
            x += w + gap;
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running behind the screen instead of pausing it.
        return false;
    }
}
