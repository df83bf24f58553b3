/*
 * Keeps the set of entity ids that network payloads have reported as being in human form. accept
 * adds or removes one id per payload, and isHuman answers by id alone.
 */
package org.cyvitix.fate_tensura_addon.client.arjuna;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.network.ArjunaFormPayload;

/** Client mirror of which entities are in their human form. */
public final class ArjunaFormClientState {

    /**
     * A concurrent key set, so that adding, removing and reading ids need no outside locking.
     */
    private static final Set<Integer> HUMANS = ConcurrentHashMap.newKeySet();

    private ArjunaFormClientState() {}

    public static void accept(ArjunaFormPayload payload) {
        if (payload.human()) HUMANS.add(payload.entityId());
        else HUMANS.remove(payload.entityId());
    }

    public static boolean isHuman(LivingEntity entity) {
        return HUMANS.contains(entity.getId());
    }
}
