// Stand-in for the host class net.minecraft.world.level.chunk.LevelChunkSection: only the members this project calls.
package net.minecraft.world.level.chunk;

public class LevelChunkSection {
}
