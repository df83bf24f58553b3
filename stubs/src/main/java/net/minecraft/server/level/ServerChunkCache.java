// Stand-in for Minecraft's ServerChunkCache: a server level's chunk source. Every chunk of the stand-in
// level is loaded, so tickets and forcing only record what was asked; a chunk is generated (its structure
// step) the first time it comes within a player's view distance.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ServerChunkCache {
    public final ChunkMap chunkMap = new ChunkMap();
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState = new RandomState();
    private final LongSet forced = new LongOpenHashSet();
    /** The host's default view distance, in chunks. */
    private static final int VIEW_DISTANCE = 10;
    private final LongSet generated = new LongOpenHashSet();
    private final Long2ObjectMap<List<StructureStart>> starts = new Long2ObjectOpenHashMap<>();
    private final Map<ServerPlayer, Long> playerChunks = new WeakHashMap<>();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
    }

    public ChunkGenerator getGenerator() { return generator; }

    public RandomState randomState() { return randomState; }

    /** The chunk if it is loaded (always, in the stand-in). */
    public LevelChunk getChunkNow(int chunkX, int chunkZ) { return level.getChunk(chunkX, chunkZ); }

    /** Asks for the chunks around pos to stay loaded for a while (they all stay loaded already). */
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
    }

    boolean setForced(int chunkX, int chunkZ, boolean force) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        return force ? forced.add(key) : forced.remove(key);
    }

    LongSet forcedChunks() { return LongSets.unmodifiable(forced); }

    /** Generates the chunks within view distance of each player that moved to another chunk, those not generated yet. */
    void tick() {
        for (ServerPlayer player : level.players()) {
            ChunkPos at = player.chunkPosition();
            Long before = playerChunks.put(player, at.toLong());
            if (before != null && before == at.toLong()) continue;
            for (int x = at.x - VIEW_DISTANCE; x <= at.x + VIEW_DISTANCE; x++) {
                for (int z = at.z - VIEW_DISTANCE; z <= at.z + VIEW_DISTANCE; z++) {
                    if (generated.add(ChunkPos.asLong(x, z))) generator.createStructures(level, new ChunkPos(x, z));
                }
            }
        }
    }

    public boolean isGenerated(ChunkPos chunk) { return generated.contains(chunk.toLong()); }

    /** The structure starts recorded in a generated chunk. */
    public List<StructureStart> getStarts(ChunkPos chunk) { return starts.getOrDefault(chunk.toLong(), List.of()); }

    public void addStart(ChunkPos chunk, StructureStart start) {
        starts.computeIfAbsent(chunk.toLong(), k -> new ArrayList<>()).add(start);
    }
}
