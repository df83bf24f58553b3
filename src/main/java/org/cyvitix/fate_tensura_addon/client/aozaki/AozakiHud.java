package org.cyvitix.fate_tensura_addon.client.aozaki;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.AozakiPayloads;
import org.lwjgl.glfw.GLFW;

/**
 * The Numerology display: a big digit above the crosshair with a bar for the
 * time left, and the chain length below it. While a digit is live, the hotbar
 * keys 1-9 and the number-pad digits are sent to the server as strikes.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class AozakiHud {

    /**
     * How long a hit flashes before fading.
     */
    private static final long FLASH_MS = 500L;

    /**
     * The digit currently live, zero when none.
     */
    private static int digit;
    /**
     * The window it was set with, in ticks (sets the bar's length).
     */
    private static int window;
    /**
     * The chain length, shown while above zero.
     */
    private static int chain;
    /**
     * When the digit last changed, in millis.
     */
    private static long shownAt;
    /**
     * The last verdict's sign, and when it arrived.
     */
    private static int flash;
    private static long flashAt;

    private AozakiHud() {
    }

    /**
     * A digit arrived (or, at zero, the window closed). Flashes only when the
     * payload carries a result.
     */
    public static void accept(org.cyvitix.fate_tensura_addon.network.AozakiPayloads.Numerology payload) {
        // One timestamp serves both the digit and the flash, so a verdict and its new digit start
        // their timers together.
        long now = Util.getMillis();
        digit = payload.digit();
        // Clamped to at least one tick, so the bar never divides by zero. At 50 ms a tick, a
        // window of 20 runs for 1000 ms.
        window = Math.max(1, payload.window());
        chain = payload.chain();
        shownAt = now;
        // A zero result leaves any earlier flash running to its end.
        if (payload.result() != 0) {
            flash = payload.result();
            flashAt = now;
        }
    }

    /**
     * The window and the timestamps are left as they are. A zero digit hides the digit and its
     * bar, and a zero flash stops the fade from drawing.
     */
    private static void reset() {
        digit = 0;
        chain = 0;
        flash = 0;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
    }

    /**
     * Sends the pressed digit to the server and clears the live digit.
     */
    private static void strike(int d) {
        PacketDistributor.sendToServer(new AozakiPayloads.NumerologyKey(d));
        // Cleared at once, so no second strike can be sent until the server sends a new digit.
        digit = 0;
    }

    /**
     * While a digit is live, pending hotbar key presses are consumed and taken
     * as strikes instead of moving the hotbar selection.
     */
    @SubscribeEvent
    public static void onTick(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        // Keys are left alone while any screen is open, so they still work normally in menus.
        if (digit <= 0 || mc.player == null || mc.screen != null) {
            return;
        }
        for (int i = 0; i < 9; i++) {
            boolean pressed = false;
            // All queued clicks are drained, so several presses of one key count once and the
            // hotbar never sees them.
            while (mc.options.keyHotbarSlots[i].consumeClick()) {
                pressed = true;
            }
            // Checked again because the first strike clears the digit. Only the lowest pressed
            // slot strikes in a tick, and the other slots' clicks are still drained.
            if (pressed && digit > 0) {
                strike(i + 1);
            }
        }
    }

    /**
     * Number-pad digits strike too, unless the matching hotbar slot is bound to
     * that key, in which case the tick handler already takes it.
     */
    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        if (digit <= 0 || mc.player == null || mc.screen != null
                || event.getAction() != GLFW.GLFW_PRESS) {
            return;
        }
        int key = event.getKey();
        // Relies on the number-pad keys 1 to 9 being consecutive GLFW codes.
        if (key < GLFW.GLFW_KEY_KP_1 || key > GLFW.GLFW_KEY_KP_9) {
            return;
        }
        // For example, keypad 3 gives d = 3.
        int d = key - GLFW.GLFW_KEY_KP_1 + 1;
        // If hotbar slot d is bound to this key, the tick handler consumes it, so striking here
        // too would send it twice.
        if (mc.options.keyHotbarSlots[d - 1].isActiveAndMatches(InputConstants.getKey(key, event.getScanCode()))) {
            return;
        }
        strike(d);
    }

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        int cx = g.guiWidth() / 2;
        int cy = g.guiHeight() / 2 - 48;
        long now = Util.getMillis();

        // The verdict, as a flash around the digit.
        long age = now - flashAt;
        // The flash fades from alpha 160 to 0 over 500 ms. At 250 ms the alpha is 80.
        if (flash != 0 && age >= 0 && age < FLASH_MS) {
            int alpha = (int) (160 * (1f - age / (float) FLASH_MS));
            // The colours carry a zero alpha byte so the fading alpha can be ORed into the top
            // byte.
            int colour = flash > 0 ? 0x003FD0FF : 0x00FF4040;
            g.fill(cx - 22, cy - 22, cx + 22, cy + 22, (alpha & 255) << 24 | colour);
        }

        // The flash is still drawn after a strike has cleared the digit.
        if (digit <= 0) {
            return;
        }

        // The digit, and the time left to get the next one in.
        float left = 1f - Math.min(1f, Math.max(0, now - shownAt) / (window * 50f));
        g.pose().pushPose();
        g.pose().translate(cx, cy, 0);
        g.pose().scale(3f, 3f, 1f);
        String text = String.valueOf(digit);
        // The digit turns red once less than 35% of the window remains.
        int colour = left > 0.35f ? 0x007FD8FF : 0x00FF7060;
        g.drawString(mc.font, text, -mc.font.width(text) / 2, -4, colour, true);
        g.pose().popPose();

        int w = 40;
        g.fill(cx - w / 2, cy + 18, cx + w / 2, cy + 21, 0x80000000);
        // The filled part is round(40 × left) pixels wide.
        g.fill(cx - w / 2, cy + 18, cx - w / 2 + Math.round(w * left), cy + 21, 0xFF3FA8FF);

        if (chain > 0) {
            Component line = Component.translatable("fate_tensura_addon.numerology.chain", chain);
            g.drawString(mc.font, line, cx - mc.font.width(line) / 2, cy + 25, 0x00BFE8FF, true);
        }
    }
}
