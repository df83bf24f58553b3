/*
 * Holds the ids of entities in lamia form in a concurrent set, filled and emptied by incoming
 * payloads.
 */
package org.cyvitix.fate_tensura_addon.client.medusa;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.network.LamiaFormPayload;

/**
 * Client-local registry of entities currently in lamia form. The tail renderer consults it per frame.
 */
public final class LamiaFormClientState {
    private static final Set<Integer> LAMIAS = ConcurrentHashMap.newKeySet();

    private LamiaFormClientState() {}

    public static void accept(LamiaFormPayload payload) {
        // Adding an id already present, or removing one that is absent, leaves the set unchanged.
        if (payload.on()) LAMIAS.add(payload.entityId());
        else LAMIAS.remove(payload.entityId());
    }

    public static boolean isLamia(LivingEntity entity) {
        return LAMIAS.contains(entity.getId());
    }

    public static void clear() {
        LAMIAS.clear();
    }
}
