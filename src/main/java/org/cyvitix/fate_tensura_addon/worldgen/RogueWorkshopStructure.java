package org.cyvitix.fate_tensura_addon.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

import org.cyvitix.fate_tensura_addon.magus.rogue.RogueArchetype;

/**
 * A rogue magus's workshop: one {@link RogueWorkshopPiece} of a random {@link RogueArchetype},
 * turned a random way and sunk so its ground floor ({@link RogueWorkshopPiece#SURFACE}) meets the
 * surface at the chunk middle. It is placed the same way {@code /fatetest rogue spawn} builds one.
 */
public class RogueWorkshopStructure extends Structure {
    /** No settings of its own beyond the common structure settings. */
    public static final MapCodec<RogueWorkshopStructure> CODEC = simpleCodec(RogueWorkshopStructure::new);

    public RogueWorkshopStructure(Structure.StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        int x = chunk.getMiddleBlockX();
        int z = chunk.getMiddleBlockZ();
        int surface = context.chunkGenerator().getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(), context.randomState());
        Direction facing = Direction.Plane.HORIZONTAL.getRandomDirection(context.random());
        RogueArchetype archetype = RogueArchetype.byIndex(context.random().nextInt(RogueArchetype.values().length));
        // These offsets are on fixed world axes whatever the facing, as in the spawn command:
        // middle (100, 200) with surface 70 gives a corner at (88, 60, 181).
        BlockPos at = new BlockPos(x - RogueWorkshopPiece.WIDTH / 2, surface - RogueWorkshopPiece.SURFACE,
                z - RogueWorkshopPiece.DEPTH / 2);
        return Optional.of(new Structure.GenerationStub(at,
                builder -> builder.addPiece(new RogueWorkshopPiece(at, facing, archetype))));
    }

    @Override
    public StructureType<?> type() {
        return AllStructures.ROGUE_WORKSHOP.get();
    }
}
