package org.cyvitix.fate_tensura_addon.client.altria;

import org.cyvitix.fate_tensura_addon.network.CorruptionUnlockPayload;

/**
 * Caches the corruption unlock state last received from the server.
 */
public final class CorruptionUnlockClientState {
    /**
     * Starts false, so the client treats corruption as locked until the server sends its first
     * payload.
     */
    private static boolean unlocked = false;

    private CorruptionUnlockClientState() {
    }

    public static void update(CorruptionUnlockPayload payload) {
        unlocked = payload.unlocked();
    }

    public static boolean isUnlocked() {
        return unlocked;
    }
}
