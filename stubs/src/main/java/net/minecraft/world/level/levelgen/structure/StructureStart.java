// Stand-in for Minecraft's StructureStart: one placed structure (its pieces), placed chunk by chunk.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

public class StructureStart {
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final int references;
    private final PiecesContainer pieceContainer;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieceContainer) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.references = references;
        this.pieceContainer = pieceContainer;
    }

    public Structure getStructure() { return structure; }

    public BoundingBox getBoundingBox() { return pieceContainer.calculateBoundingBox(); }

    /** Builds the parts of every piece that fall inside box (one chunk's column, usually). */
    public void placeInChunk(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                             RandomSource random, BoundingBox box, ChunkPos chunk) {
        // Minecraft takes the pivot from the first piece's box and does nothing for a start
        // without pieces; this stub uses the box around all pieces, which fails when there are
        // none.
        BoundingBox all = getBoundingBox();
        BlockPos pivot = new BlockPos(all.getCenter().getX(), all.minY(), all.getCenter().getZ());
        for (StructurePiece piece : pieceContainer.pieces()) {
            if (piece.getBoundingBox().intersects(box)) piece.postProcess(level, structures, generator, random, box, chunk, pivot);
        }
    }
}
