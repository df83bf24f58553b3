// Stand-in for NeoForge's TicketController: a mod's force-loaded chunk tickets, each held by an owner
// block position in a level (non-ticking and ticking kept apart).
package net.neoforged.neoforge.common.world.chunk;

import com.mojang.datafixers.util.Pair;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public class TicketController {
    private final ResourceLocation id;
    private final LoadingValidationCallback callback;
    private final Map<ServerLevel, Map<BlockPos, Pair<LongSet, LongSet>>> tickets = new HashMap<>();
    private boolean registered;

    /** The callback checks the tickets found again after a restart; the stand-in keeps no tickets across one. */
    public TicketController(ResourceLocation id, LoadingValidationCallback callback) {
        this.id = id;
        this.callback = callback;
    }

    public ResourceLocation id() {
        return id;
    }

    void markRegistered() {
        registered = true;
    }

    /**
     * Adds (add true) or removes the owner's ticket for chunk (chunkX, chunkZ); true when that changed
     * anything. The controller must have been registered with RegisterTicketControllersEvent.
     */
    public boolean forceChunk(ServerLevel level, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        if (!registered) throw new IllegalStateException("Ticket controller " + id + " is not registered");
        long chunk = ((long) chunkX & 0xFFFFFFFFL) | (((long) chunkZ & 0xFFFFFFFFL) << 32);
        Map<BlockPos, Pair<LongSet, LongSet>> byOwner = tickets.computeIfAbsent(level, l -> new LinkedHashMap<>());
        Pair<LongSet, LongSet> held = byOwner.get(owner);
        if (add) {
            if (held == null) byOwner.put(owner.immutable(), held = Pair.of(new LongOpenHashSet(), new LongOpenHashSet()));
            return (ticking ? held.getSecond() : held.getFirst()).add(chunk);
        }
        if (held == null) return false;
        boolean changed = (ticking ? held.getSecond() : held.getFirst()).remove(chunk);
        if (held.getFirst().isEmpty() && held.getSecond().isEmpty()) byOwner.remove(owner);
        return changed;
    }

    /** Checks a level's tickets and drops the ones whose owner is gone. */
    @FunctionalInterface
    public interface LoadingValidationCallback {
        void validateTickets(ServerLevel level, TicketHelper helper);
    }

    /** A level's tickets of one controller, by owner: (non-ticking chunks, ticking chunks). */
    public static class TicketHelper {
        private final Map<BlockPos, Pair<LongSet, LongSet>> blockTickets;

        TicketHelper(Map<BlockPos, Pair<LongSet, LongSet>> blockTickets) {
            this.blockTickets = blockTickets;
        }

        public Map<BlockPos, Pair<LongSet, LongSet>> getBlockTickets() {
            return java.util.Collections.unmodifiableMap(blockTickets);
        }

        public void removeAllTickets(BlockPos owner) {
            blockTickets.remove(owner);
        }
    }
}
