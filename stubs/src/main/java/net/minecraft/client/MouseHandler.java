// Stand-in for Minecraft's MouseHandler: where the window's cursor moves, button presses and wheel turns arrive.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.CalculatePlayerTurnEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private double accumulatedDX;
    private double accumulatedDY;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The cursor moved to (x, y) in window pixels; with no screen open the move turns the player on the next frame. */
    public void onMove(double x, double y) {
        if (minecraft.screen == null) {
            accumulatedDX += x - xpos;
            accumulatedDY += y - ypos;
        }
        xpos = x;
        ypos = y;
    }

    /** A button went down or up: an open screen gets it at the cursor (in GUI units); otherwise the key bindings on the button do. */
    public void onPress(int button, int action, int modifiers) {
        boolean down = action == GLFW.GLFW_PRESS;
        if (minecraft.screen != null) {
            if (down) minecraft.screen.mouseClicked(guiX(), guiY(), button);
            else minecraft.screen.mouseReleased(guiX(), guiY(), button);
            return;
        }
        InputConstants.Key key = new InputConstants.Key(InputConstants.Type.MOUSE, button);
        KeyMapping.set(key, down);
        if (down) KeyMapping.click(key);
    }

    /**
     * The wheel turned: an open screen scrolls; otherwise InputEvent.MouseScrollingEvent is posted
     * and, unless a handler cancels it, the hotbar selection moves by one slot per notch.
     */
    public void onScroll(double xOffset, double yOffset) {
        if (minecraft.screen != null) {
            minecraft.screen.mouseScrolled(guiX(), guiY(), xOffset, yOffset);
            return;
        }
        if (minecraft.player == null || yOffset == 0) return;
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent()).isCanceled()) return;
        int selected = minecraft.player.getInventory().selected - (int) Math.signum(yOffset);
        minecraft.player.getInventory().selected = Math.floorMod(selected, 9);
    }

    /**
     * Turns the player by the cursor's movement since the last frame, scaled by the mouse
     * sensitivity that CalculatePlayerTurnEvent handlers may change (0.5 is the default; 0.15
     * degrees per scaled pixel).
     */
    public void turnPlayer() {
        CalculatePlayerTurnEvent event = NeoForge.EVENT_BUS.post(new CalculatePlayerTurnEvent(0.5));
        double scale = event.getMouseSensitivity() * 0.6 + 0.2;
        scale = scale * scale * scale * 8.0;
        double dx = accumulatedDX * scale;
        double dy = accumulatedDY * scale;
        accumulatedDX = 0;
        accumulatedDY = 0;
        if (minecraft.player == null || (dx == 0 && dy == 0)) return;
        minecraft.player.setYRot(minecraft.player.getYRot() + (float) dx * 0.15F);
        minecraft.player.setXRot(Mth.clamp(minecraft.player.getXRot() + (float) dy * 0.15F, -90.0F, 90.0F));
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    private double guiX() {
        Window window = minecraft.getWindow();
        return xpos * window.getGuiScaledWidth() / window.getScreenWidth();
    }

    private double guiY() {
        Window window = minecraft.getWindow();
        return ypos * window.getGuiScaledHeight() / window.getScreenHeight();
    }
}
