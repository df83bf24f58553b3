// Stand-in for Minecraft's KeyboardHandler: where the window's key presses arrive (GLFW codes).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * A key went down (GLFW_PRESS), repeated or came up (GLFW_RELEASE). An open screen gets it
     * first and keeps a press it handles; otherwise, with no screen, the key bindings on the key
     * are held or released and a press counts a click. Then InputEvent.Key is posted.
     */
    public void keyPress(int key, int scanCode, int action, int modifiers) {
        if (minecraft.screen != null && action != GLFW.GLFW_RELEASE
                && minecraft.screen.keyPressed(key, scanCode, modifiers)) {
            return;
        }
        if (minecraft.screen == null) {
            InputConstants.Key input = InputConstants.getKey(key, scanCode);
            KeyMapping.set(input, action != GLFW.GLFW_RELEASE);
            if (action == GLFW.GLFW_PRESS) KeyMapping.click(input);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action));
    }

    /**
     * A character was typed (the window's character callback): the open screen gets it, a code
     * point outside the basic plane as its two UTF-16 halves. With no screen it goes nowhere.
     */
    public void charTyped(int codePoint, int modifiers) {
        if (minecraft.screen == null) return;
        for (char c : Character.toChars(codePoint)) minecraft.screen.charTyped(c, modifiers);
    }
}
