// Stand-in for Minecraft's RandomSpreadStructurePlacement: the world is cut into square regions of spacing
// chunks, and each region has one structure chunk, at an offset in [0, spacing - separation) on each axis
// drawn from a random seeded by the world seed, the region and the salt.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;

public record RandomSpreadStructurePlacement(int spacing, int separation, int salt) {
    /** The structure chunk of the region (regionX, regionZ). */
    public ChunkPos candidate(long seed, int regionX, int regionZ) {
        RandomSource random = RandomSource.create(seed ^ regionX * 0x9E3779B97F4A7C15L ^ regionZ * 0xC2B2AE3D27D4EB4FL ^ salt);
        int spread = spacing - separation;
        return new ChunkPos(regionX * spacing + random.nextInt(spread), regionZ * spacing + random.nextInt(spread));
    }

    /** Whether the chunk is its region's structure chunk. */
    public boolean isStructureChunk(long seed, ChunkPos chunk) {
        return candidate(seed, Math.floorDiv(chunk.x, spacing), Math.floorDiv(chunk.z, spacing)).equals(chunk);
    }
}
