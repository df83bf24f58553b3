// Stand-in for Tensura's RenderHelper: small GUI helpers (hover tests, scrolling text).
package io.github.manasmods.tensura.util.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class RenderHelper {
    private RenderHelper() {}

    /** Whether the mouse is inside the box (edges included). */
    public static boolean mouseOver(float mouseX, float mouseY, int minX, int maxX, int minY, int maxY) {
        return mouseX >= minX && mouseX <= maxX && mouseY >= minY && mouseY <= maxY;
    }

    /** Draws text that scrolls when wider than the box (drawing does nothing here). */
    public static void drawSimpleScrollingText(GuiGraphics graphics, Font font, String text, int x, int y, int width, int color) {
    }
}
