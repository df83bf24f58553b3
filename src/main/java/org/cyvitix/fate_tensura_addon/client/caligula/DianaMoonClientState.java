package org.cyvitix.fate_tensura_addon.client.caligula;

import net.minecraft.client.Minecraft;

import org.cyvitix.fate_tensura_addon.network.DianaMoonPayload;

/**
 * Client-side state for the enlarged moon: remembers until which game tick the
 * effect lasts and reports the current size multiplier through {@link #moonScale}.
 */
public final class DianaMoonClientState {
    /**
     * Long.MIN_VALUE marks that no enlargement has started yet.
     */
    private static long bigUntil = Long.MIN_VALUE;

    private DianaMoonClientState() {
    }

    public static void start(DianaMoonPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // Needs a loaded level to read the game time. A new start replaces the current end tick
        // instead of adding to it.
        if (mc.level != null) bigUntil = mc.level.getGameTime() + payload.ticks();
    }

    /** Multiplier for the moon while the effect is active; 1 otherwise. */
    public static float moonScale() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return 1f;
        long left = bigUntil - mc.level.getGameTime();
        if (left <= 0) return 1f;
        float fade = Math.min(1f, left / 100f); // smooth return over the last 5s
        // The peak is 3x. With 50 ticks left, fade is 0.5 and the scale is 2.
        return 1 + 2.0f * fade;
    }
}
