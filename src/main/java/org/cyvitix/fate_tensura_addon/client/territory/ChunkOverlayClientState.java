package org.cyvitix.fate_tensura_addon.client.territory;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.ChunkPos;

import org.cyvitix.fate_tensura_addon.network.ChunkOverlayPayload;

/** The latest chunk overlay the server pushed for this client. Each chunk maps
 * to whether it is owned; the overlay vanishes once no new push arrives. */
public final class ChunkOverlayClientState {

    /** How long a pushed frame stays painted if the server falls silent. */
    private static final int EXPIRY_TICKS = 6;

    /**
     * Replaced wholesale on each update and never mutated afterwards, so the render thread can
     * read it without copying.
     */
    private static Map<ChunkPos, Boolean> chunks = Map.of();
    private static long expiresAtTick = Long.MIN_VALUE;

    private ChunkOverlayClientState() {
    }

    public static void update(ChunkOverlayPayload payload) {
        Map<ChunkPos, Boolean> newChunks = new HashMap<>();
        // The payload is a square of side 2*radius+1 centred on centerX/centerZ, flagged row by
        // row in z, then x. Radius 2 gives 5x5 = 25 flags, and chunk (dx=3, dz=1) reads index
        // 1*5+3 = 8.
        int size = payload.radius() * 2 + 1;

        for (int dz = 0; dz < size; dz++) {
            for (int dx = 0; dx < size; dx++) {
                int index = dz * size + dx;
                // A flag array shorter than the square leaves the remaining chunks out of the map
                // instead of throwing.
                if (index < payload.ownedFlags().length) {
                    boolean owned = payload.ownedFlags()[index] != 0;
                    newChunks.put(
                            new ChunkPos(
                                    payload.centerX() - payload.radius() + dx,
                                    payload.centerZ() - payload.radius() + dz
                            ),
                            owned
                    );
                }
            }
        }

        chunks = newChunks;
        expiresAtTick = currentTick() + EXPIRY_TICKS;
    }

    public static Map<ChunkPos, Boolean> getChunksToRender() {
        // A frame stays visible while the current tick is at most the update tick + 6, so it
        // covers 7 ticks in all.
        return currentTick() > expiresAtTick ? Map.of() : chunks;
    }

    private static long currentTick() {
        Minecraft mc = Minecraft.getInstance();
        // Without a level the tick reads as 0.
        return mc.level == null ? 0L : mc.level.getGameTime();
    }
}
