package org.cyvitix.fate_tensura_addon.client.tohsaka;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Client-side state of the Kaleidoscope sight: while it is active, living entities near the
 * camera are highlighted.
 */
public final class KaleidoscopeSightClient {

    public static final int COLOUR = 0xC070FF;

    private static final double RANGE = 64.0D;

    /**
     * volatile, so a change made through set() is seen by reads on other threads.
     */
    private static volatile boolean active;

    private KaleidoscopeSightClient() {
    }

    public static void set(boolean on) {
        active = on;
    }

    /**
     * Whether an entity should be highlighted by the sight.
     */
    public static boolean sees(Entity e) {
        if (!active || !(e instanceof LivingEntity)) {
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || e == mc.player) {
            return false;
        }
        // Distance is measured from the camera entity, falling back to the player.
        Entity eye = mc.getCameraEntity() == null ? mc.player : mc.getCameraEntity();
        // Compares squared distances to avoid a square root: 64 blocks means below 4096. The
        // camera entity itself is never highlighted.
        return e != eye && e.distanceToSqr(eye) < RANGE * RANGE;
    }
}
