// Stand-in for Minecraft's ChunkMap: the server's chunk tracking; what it sends to clients goes nowhere.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkMap {
    /** Re-sends the chunks' biomes to the players watching them (nothing to send in the stand-in). */
    public void resendBiomesForChunks(List<? extends LevelChunk> chunks) {
    }
}
