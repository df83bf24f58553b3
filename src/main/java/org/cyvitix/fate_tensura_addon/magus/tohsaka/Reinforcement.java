package org.cyvitix.fate_tensura_addon.magus.tohsaka;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.TohsakaFxPayloads;

/**
 * Timed Reinforcement of body parts, kept per entity as a bit mask, and synced as an effect to the
 * entity itself and every player tracking it.
 */
public final class Reinforcement {

    /**
     * Part flags are single bits and combine with |; ALL is 1 | 2 | 4 | 8.
     */
    public static final int HEAD = 1;
    public static final int BODY = 2;
    public static final int ARMS = 4;
    public static final int LEGS = 8;
    public static final int ALL = 15;

    private record Active(int mask, long until) {}

    /**
     * Keyed by entity UUID; only server levels write here.
     */
    private static final Map<UUID, Active> ACTIVE = new HashMap<>();

    private Reinforcement() {
    }

    /**
     * Reinforce {@code mask}'s parts of {@code entity} for {@code ticks}. While an earlier
     * reinforcement is still running, its parts are kept and the longer of the two end times wins.
     */
    public static void apply(LivingEntity entity, int mask, int ticks) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        Active old = ACTIVE.get(entity.getUUID());
        long until = level.getGameTime() + ticks;
        // An expired earlier reinforcement is replaced outright rather than merged.
        if (old != null && old.until > level.getGameTime()) {
            mask |= old.mask;
            until = Math.max(until, old.until);
        }
        ACTIVE.put(entity.getUUID(), new Active(mask, until));
        // Sends the remaining ticks, which can exceed the requested ticks when an earlier end time
        // wins.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity,
                new TohsakaFxPayloads.Reinforce(entity.getId(), mask, (int) (until - level.getGameTime())));
    }

    /** Sends the entity's running reinforcement to a player who starts tracking it. */
    public static void track(ServerPlayer viewer, LivingEntity entity) {
        Active a = ACTIVE.get(entity.getUUID());
        if (a == null) return;
        long left = a.until - entity.level().getGameTime();
        // Expired entries are dropped lazily here.
        if (left <= 0) {
            ACTIVE.remove(entity.getUUID());
            return;
        }
        PacketDistributor.sendToPlayer(viewer,
                new TohsakaFxPayloads.Reinforce(entity.getId(), a.mask, (int) left));
    }

    /**
     * Drops every running reinforcement at once.
     */
    public static void clear() {
        ACTIVE.clear();
    }
}
