package org.cyvitix.fate_tensura_addon.client.vangogh;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.network.VanGoghFormPayload;

/** Client mirror of which entities are currently in Van Gogh's god form. */
public final class VanGoghFormClientState {
    /**
     * Keyed by entity id and concurrent so that updates and render-time reads can run on different
     * threads without extra locking.
     */
    private static final Set<Integer> GODS = ConcurrentHashMap.newKeySet();

    /** The client level the ids in {@link #GODS} belong to. */
    private static volatile Level level;

    private VanGoghFormClientState() {}

    /**
     * Adding an id twice or removing an absent one leaves the set unchanged, so repeated or
     * out-of-order payloads are harmless.
     */
    public static void accept(VanGoghFormPayload payload) {
        Level current = Minecraft.getInstance().level;
        if (current != level) {
            GODS.clear();
            level = current;
        }
        if (payload.on()) {
            GODS.add(payload.entityId());
        } else {
            GODS.remove(payload.entityId());
        }
    }

    public static boolean isGod(LivingEntity entity) {
        return entity.level() == level && GODS.contains(entity.getId());
    }
}
