package org.cyvitix.fate_tensura_addon.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

import org.cyvitix.fate_tensura_addon.altriacaster.Bells;

/**
 * A wilderness shrine enshrining one Pilgrimage Bell: a single {@link BellShrinePiece} standing
 * on the surface at the middle of the chunk, turned a random way, with a random bell of the
 * {@link Bells#COUNT} variants. Where and how often it spawns is left to the structure set data.
 */
public class BellShrineStructure extends Structure {
    /** No settings of its own beyond the common structure settings. */
    public static final MapCodec<BellShrineStructure> CODEC = simpleCodec(BellShrineStructure::new);

    public BellShrineStructure(Structure.StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        int x = chunk.getMiddleBlockX();
        int z = chunk.getMiddleBlockZ();
        // The first free block above the generated surface: the floor rests on the ground.
        int y = context.chunkGenerator().getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(), context.randomState());
        Direction facing = Direction.Plane.HORIZONTAL.getRandomDirection(context.random());
        int bell = context.random().nextInt(Bells.COUNT);
        // The corner is offset by half the footprint, so the shrine stands centred on the chunk
        // middle.
        BlockPos at = new BlockPos(x - BellShrinePiece.SIZE / 2, y, z - BellShrinePiece.SIZE / 2);
        return Optional.of(new Structure.GenerationStub(at,
                builder -> builder.addPiece(new BellShrinePiece(at, facing, bell))));
    }

    @Override
    public StructureType<?> type() {
        return AllStructures.BELL_SHRINE.get();
    }
}
