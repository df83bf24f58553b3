/*
 * Offers a recipient picker and a message box, then sends the call to the server and closes. The
 * "everyone" button and each name button only set the shared `to` field; `send` reads it along
 * with the text, and `render` reads it to show the current recipient. Submitting, by button or
 * Enter, always closes the screen.
 */
package org.cyvitix.fate_tensura_addon.client.aozaki;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.AozakiPayloads;
import org.lwjgl.glfw.GLFW;

/** Who to ring, then what to say. Sends a {@link AozakiPayloads.PhoneCall}; up to nine names are
 * offered, and an empty recipient rings everyone. */
public class PhoneScreen extends Screen {
    private static final String K = "fate_tensura_addon.magic_phone.";
    private final List<String> names;
    private String to = "";
    private EditBox text;

    private PhoneScreen(List<String> names) {
        super(Component.translatable(K + "title"));
        this.names = names;
    }

    public static void open(List<String> names) {
        Minecraft.getInstance().setScreen(new PhoneScreen(names));
    }

    @Override
    protected void init() {
        int x = width / 2 - 100, y = height / 2 - 70;
        addRenderableWidget(Button.builder(Component.translatable(K + "everyone"), b -> to = "")
                .bounds(x, y, 98, 18).build());
        // Names beyond the ninth get no button, so they cannot be picked here.
        for (int i = 0; i < Math.min(names.size(), 9); i++) {
            String name = names.get(i);
            // Slot 0 of a two-column grid is the "everyone" button, so name i takes slot i+1: for
            // example, i = 0 goes right of "everyone" and i = 1 starts the second row. Nine names
            // fill five rows, ending above the message box.
            addRenderableWidget(Button.builder(Component.literal(name), b -> to = name)
                    .bounds(x + 102 * ((i + 1) % 2), y + 20 * ((i + 1) / 2), 98, 18).build());
        }
        text = new EditBox(font, x, height / 2 + 36, 200, 18, Component.translatable(K + "message"));
        text.setMaxLength(256);
        addRenderableWidget(text);
        setInitialFocus(text);
        addRenderableWidget(Button.builder(Component.translatable(K + "send"), b -> send())
                .bounds(x + 50, height / 2 + 58, 100, 18).build());
    }

    private void send() {
        // A blank or whitespace-only message sends nothing, but the screen still closes.
        if (!text.getValue().isBlank()) {
            PacketDistributor.sendToServer(new AozakiPayloads.PhoneCall(to, text.getValue()));
        }
        onClose();
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Enter submits even while the text box has focus, because it is caught before the widgets
        // see it.
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) { send(); return true; }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public void render(GuiGraphics gg, int mx, int my, float pt) {
        super.render(gg, mx, my, pt);
        gg.drawCenteredString(font, title, width / 2, height / 2 - 86, 0xE0B0FF);
        gg.drawCenteredString(font, Component.translatable(K + "to",
                to.isEmpty() ? Component.translatable(K + "everyone") : Component.literal(to)),
                width / 2, height / 2 + 24, 0xFFFFFF);
        if (names.isEmpty()) {
            gg.drawCenteredString(font, Component.translatable(K + "nobody"),
                    width / 2, height / 2 - 40, 0xA0A0A0);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the phone is open.
        return false;
    }
}
