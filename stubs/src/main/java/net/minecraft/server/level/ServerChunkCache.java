// Stand-in for Minecraft's ServerChunkCache: a server level's chunk source. Every chunk of the stand-in
// level is loaded, so tickets and forcing only record what was asked.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    public final ChunkMap chunkMap = new ChunkMap();
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState = new RandomState();
    private final LongSet forced = new LongOpenHashSet();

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
}
