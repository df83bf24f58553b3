/*
 * Records who owns each chunk, and how much progress has been poured toward claiming a chunk, as
 * persistent world data. All dimensions share one instance kept in the overworld's data storage,
 * so every map key holds the dimension as well as the chunk coordinates. addProgress and claim are
 * separate steps: reaching the cost only clears the progress and returns true, and ownership
 * changes only when claim is called. Mutators mark the data dirty when they change it, so the
 * change is written on the next save.
 */
package org.cyvitix.fate_tensura_addon.territory;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Chunk ownership. Ownership is SavedData so it survives restarts and outlasts the owner disconnecting. The
 * progress towards a future claim is kept here too.
 */
public class ChunkClaims extends SavedData {

    private static final String DATA_NAME = "fate_tensura_addon_chunk_claims";

    /**
     * Maps a key() string to its owner's UUID. Each chunk has at most one owner, and an absent key
     * means the chunk is unowned.
     */
    private final Map<String, UUID> owners = new HashMap<>();
    /** Progress poured into a chunk that has not yet been claimed. */
    private final Map<String, Double> progress = new HashMap<>();

    public static ChunkClaims get(ServerLevel level) {
        ServerLevel overworld = level.getServer().overworld();
        // Always uses the overworld's storage, whatever level is passed, so every dimension reads
        // and writes one shared map. The null is the data-fixer type, so no data fixing runs on
        // load.
        return overworld.getDataStorage().computeIfAbsent(new Factory<>(ChunkClaims::new, ChunkClaims::load, null), DATA_NAME);
    }

    private static ChunkClaims load(CompoundTag tag, HolderLookup.Provider provider) {
        ChunkClaims claims = new ChunkClaims();
        CompoundTag ownersTag = tag.getCompound("owners");
        for (String key : ownersTag.getAllKeys()) {
            // Owners are saved as UUID strings. A malformed string makes UUID.fromString throw,
            // and the load fails.
            claims.owners.put(key, UUID.fromString(ownersTag.getString(key)));
        }
        CompoundTag progressTag = tag.getCompound("progress");
        for (String key : progressTag.getAllKeys()) {
            claims.progress.put(key, progressTag.getDouble(key));
        }
        return claims;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        CompoundTag ownersTag = new CompoundTag();
        // The two maps go under separate compounds so that load can read each one back by name.
        owners.forEach((key, owner) -> ownersTag.putString(key, owner.toString()));
        tag.put("owners", ownersTag);
        CompoundTag progressTag = new CompoundTag();
        progress.forEach(progressTag::putDouble);
        tag.put("progress", progressTag);
        return tag;
    }

    private static String key(ResourceKey<Level> dimension, ChunkPos pos) {
        // For example, chunk (3, -2) in the overworld gives "minecraft:overworld;3;-2".
        return dimension.location() + ";" + pos.x + ";" + pos.z;
    }

    @Nullable
    public UUID getOwner(ResourceKey<Level> dimension, ChunkPos pos) {
        return owners.get(key(dimension, pos));
    }

    public boolean isOwnedBy(ResourceKey<Level> dimension, ChunkPos pos, UUID player) {
        // Calling equals on player means an unowned chunk, whose owner is null, gives false.
        // player itself must be non-null.
        return player.equals(getOwner(dimension, pos));
    }

    /**
     * Scans the claims of every dimension, so the cost grows with the total number of claimed
     * chunks.
     */
    public int countOwnedBy(UUID player) {
        int count = 0;
        for (UUID owner : owners.values()) {
            if (owner.equals(player)) count++;
        }
        return count;
    }

    public double getProgress(ResourceKey<Level> dimension, ChunkPos pos) {
        // A chunk that was never touched, or whose progress was cleared on success, reads as 0.
        return progress.getOrDefault(key(dimension, pos), 0.0);
    }

    /** Adds {@code amount} of progress; returns true once {@code cost} is reached (progress resets on success). */
    public boolean addProgress(ResourceKey<Level> dimension, ChunkPos pos, double amount, double cost) {
        String k = key(dimension, pos);
        // For example, a stored 40 plus an amount of 30 against a cost of 60 gives 70 ≥ 60, so the
        // entry is removed and true is returned. The 10 over the cost is not carried forward. A
        // cost of zero or less succeeds on the first call.
        double next = progress.getOrDefault(k, 0.0) + amount;
        if (next >= cost) {
            progress.remove(k);
            setDirty();
            return true;
        }
        progress.put(k, next);
        setDirty();
        return false;
    }

    public void claim(ResourceKey<Level> dimension, ChunkPos pos, UUID player) {
        // Overwrites any existing owner without checking, and leaves progress unchanged.
        owners.put(key(dimension, pos), player);
        setDirty();
    }

    public void unclaim(ResourceKey<Level> dimension, ChunkPos pos, UUID player) {
        // The two-argument remove deletes the entry only when this player owns the chunk. Another
        // owner's claim is left alone, and nothing is marked dirty.
        if (owners.remove(key(dimension, pos), player)) {
            setDirty();
        }
    }

    /**
     * The contiguous patch of chunks {@code player} owns that contains {@code start}, flood-filled on the four
     * cardinal neighbours (diagonal-only contact does not connect) until at least {@code maxChunks} are found.
     */
    public Set<ChunkPos> getConnectedTerritory(ResourceKey<Level> dimension, ChunkPos start, UUID player, int maxChunks) {
        Set<ChunkPos> visited = new HashSet<>();
        // An unowned start, or one owned by someone else, returns an empty set rather than a set
        // holding start.
        if (!isOwnedBy(dimension, start, player)) return visited;
        Deque<ChunkPos> queue = new ArrayDeque<>();
        queue.add(start);
        visited.add(start);
        // The size is checked only before each expansion, and one expansion can add up to four
        // chunks, so the result may hold up to maxChunks + 3. A maxChunks of 1 or less returns
        // only start.
        while (!queue.isEmpty() && visited.size() < maxChunks) {
            ChunkPos current = queue.remove();
            for (ChunkPos neighbour : List.of(
                    new ChunkPos(current.x + 1, current.z), new ChunkPos(current.x - 1, current.z),
                    new ChunkPos(current.x, current.z + 1), new ChunkPos(current.x, current.z - 1))) {
                // A neighbour is marked visited only when it is owned, so an unowned chunk can be
                // tested again from other sides but never joins the set.
                if (visited.contains(neighbour)) continue;
                if (!isOwnedBy(dimension, neighbour, player)) continue;
                visited.add(neighbour);
                queue.add(neighbour);
            }
        }
        return visited;
    }
}
