package org.cyvitix.fate_tensura_addon.client.matou;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

import org.cyvitix.fate_tensura_addon.network.OneMillionEyesPayload;

/**
 * Which entities the One Million Eyes currently see, kept client-side by entity id. Entries are refreshed by
 * the payload and expire by game time.
 */
public final class OneMillionEyesClient {
    /** How long an entity stays seen without a refresh. */
    public static final int GLOW_TICKS = 30;

    /**
     * Entity id to the game time until which it counts as seen.
     */
    private static final Map<Integer, Long> SEEN = new HashMap<>();

    private OneMillionEyesClient() {}

    public static void accept(OneMillionEyesPayload payload) {
        if (Minecraft.getInstance().level == null) {
            return;
        }
        // Each payload pushes the deadline of the listed ids to now + 30. At game time 1000 that
        // gives 1030, and the entity stays seen through tick 1030 inclusive.
        long until = Minecraft.getInstance().level.getGameTime() + GLOW_TICKS;
        for (int id : payload.ids()) {
            SEEN.put(id, until);
        }
    }

    /** Whether this entity is currently seen; expired entries are removed. */
    public static boolean seen(int id) {
        if (SEEN.isEmpty() || Minecraft.getInstance().level == null) {
            return false;
        }
        Long until = SEEN.get(id);
        if (until == null) {
            return false;
        }
        // Expired entries are removed only when queried here.
        if (until < Minecraft.getInstance().level.getGameTime()) {
            SEEN.remove(id);
            return false;
        }
        return true;
    }
}
