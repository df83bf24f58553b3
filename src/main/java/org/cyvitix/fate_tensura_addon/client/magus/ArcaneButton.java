package org.cyvitix.fate_tensura_addon.client.magus;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * A flat button drawn in blue, with its label shrunk to fit the plate.
 */
public class ArcaneButton extends AbstractButton {

    private final Runnable action;

    public ArcaneButton(int x, int y, int width, int height, Component message, Runnable action) {
        super(x, y, width, height, message);
        this.action = action;
    }

    @Override
    public void onPress() {
        action.run();
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Highlight only shows when the button is active.
        boolean hot = isHoveredOrFocused() && active;
        int x0 = getX(), y0 = getY(), x1 = x0 + width, y1 = y0 + height;
        // Three nested fills: a 1px grey border, a 1px cyan ring, then the dark plate.
        g.fill(x0, y0, x1, y1, 0xFF969FB9);
        g.fill(x0 + 1, y0 + 1, x1 - 1, y1 - 1, hot ? 0xFF8CE6FF : 0xFF50AAD2);
        g.fill(x0 + 2, y0 + 2, x1 - 2, y1 - 2, hot ? 0xFF1C2C46 : 0xFF121A2C);

        int colour = !active ? 0x707890 : hot ? 0xFFFFFF : 0xBFE9FF;
        // (height - 8) / 2 centres the 8px text line. width - 4 leaves 2px on each side.
        drawFitted(g, getMessage(), x0 + width / 2, y0 + (height - 8) / 2, width - 4, colour, true);
    }

    /**
     * Draws text shrunk (never enlarged) to fit within {@code maxWidth} pixels,
     * left-aligned at x or centred on it.
     */
    public static void drawFitted(GuiGraphics g, Component text, int x, int y,
                                  int maxWidth, int colour, boolean centred) {
        Font font = Minecraft.getInstance().font;
        int width = font.width(text);
        // Max(1, width) avoids dividing by zero on empty text. A 100px label in 60px scales to
        // 0.6. Short text stays at 1.
        float scale = Math.min(1F, (float) maxWidth / Math.max(1, width));
        g.pose().pushPose();
        // Shift so the scaled text is centred on x (when centred) and on its
        // 8px line vertically, then scale.
        g.pose().translate(centred ? x - width * scale / 2F : x, y + (1F - scale) * 4F, 0);
        g.pose().scale(scale, scale, 1F);
        g.drawString(font, text, 0, 0, colour, false);
        g.pose().popPose();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
