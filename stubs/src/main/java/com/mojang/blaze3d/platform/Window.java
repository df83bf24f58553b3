// Stand-in for Minecraft's Window: the game window's size, scaled for the GUI.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width;
    private final int height;
    /**
     * Fixed at 2 here; Minecraft's Window uses whatever setGuiScale last set.
     */
    private final int guiScale = 2;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / (double) guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / (double) guiScale);
    }
}
