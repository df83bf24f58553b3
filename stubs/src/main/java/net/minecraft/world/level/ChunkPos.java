// Stand-in for the host class net.minecraft.world.level.ChunkPos: only the members this project calls.
package net.minecraft.world.level;

public class ChunkPos {
}
