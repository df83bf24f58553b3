package org.cyvitix.fate_tensura_addon.client.magus;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;

import org.cyvitix.fate_tensura_addon.network.PreservedSoulPayload;

/**
 * Client-side set of the entity ids currently marked as preserved souls.
 */
public final class PreservedSoulClientState {

    private static final Set<Integer> SOULS = ConcurrentHashMap.newKeySet();

    private PreservedSoulClientState() {
    }

    public static void accept(PreservedSoulPayload payload) {
        // Adding an id already present or removing an absent one changes nothing, so repeated
        // payloads are harmless.
        if (payload.on()) SOULS.add(payload.entityId());
        else SOULS.remove(payload.entityId());
    }

    /** Whether the entity is marked as a preserved soul. */
    public static boolean isSoul(Entity entity) {
        return SOULS.contains(entity.getId());
    }
}
