// Stand-in for Minecraft's Options: the key bindings and the few settings this project reads.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import org.lwjgl.glfw.GLFW;

public class Options {
    private static final String MOVEMENT = "key.categories.movement";
    private static final String GAMEPLAY = "key.categories.gameplay";
    private static final String INVENTORY = "key.categories.inventory";

    public final KeyMapping keyUp = key("key.forward", GLFW.GLFW_KEY_W, MOVEMENT);
    public final KeyMapping keyLeft = key("key.left", GLFW.GLFW_KEY_A, MOVEMENT);
    public final KeyMapping keyDown = key("key.back", GLFW.GLFW_KEY_S, MOVEMENT);
    public final KeyMapping keyRight = key("key.right", GLFW.GLFW_KEY_D, MOVEMENT);
    public final KeyMapping keyJump = key("key.jump", GLFW.GLFW_KEY_SPACE, MOVEMENT);
    public final KeyMapping keyShift = key("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, MOVEMENT);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE,
            GLFW.GLFW_MOUSE_BUTTON_LEFT, GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE,
            GLFW.GLFW_MOUSE_BUTTON_RIGHT, GAMEPLAY);
    public final KeyMapping keyDrop = key("key.drop", GLFW.GLFW_KEY_Q, INVENTORY);
    public final KeyMapping keyInventory = key("key.inventory", GLFW.GLFW_KEY_E, INVENTORY);
    public final KeyMapping keySwapOffhand = key("key.swapOffhand", GLFW.GLFW_KEY_F, INVENTORY);
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
    public boolean hideGui;

    /**
     * These settings stay at the game's defaults and nothing here changes them, whereas the game's
     * Options loads them and the key bindings from options.txt and lets the player change them.
     */
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final CameraType cameraType = CameraType.FIRST_PERSON;
    private final boolean backgroundForChatOnly = true;
    private final double textBackgroundOpacity = 0.5;

    public Options() {
        for (int i = 0; i < 9; i++) {
            keyHotbarSlots[i] = key("key.hotbar." + (i + 1), GLFW.GLFW_KEY_1 + i, INVENTORY);
        }
    }

    private static KeyMapping key(String name, int keyCode, String category) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    /** The text background opacity, or the given one when backgrounds are only drawn behind chat. */
    public float getBackgroundOpacity(float fallback) {
        return backgroundForChatOnly ? fallback : (float) textBackgroundOpacity;
    }
}
