// Stand-in for Minecraft's Structure: a kind of generated structure, which finds where it would start
// in a chunk and what pieces it is made of (the chunk generator's structure step asks it).
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    /**
     * A codec for a structure made from the common settings alone. The stand-in reads none of the
     * settings, but a structure without the two the host requires (biomes, spawn_overrides) fails.
     */
    public static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Void> encode(S value, DynamicOps<T> ops, Map<String, T> out) {
                return DataResult.success(null);
            }

            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> in) {
                for (String key : new String[] {"biomes", "spawn_overrides"})
                    if (!in.containsKey(key)) return DataResult.error(() -> "No key " + key + " in " + in.keySet());
                return DataResult.success(factory.apply(new StructureSettings()));
            }
        };
    }

    /** Where in the chunk the structure would start and how its pieces are laid out, if it fits. */
    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    /** The structure's start in the context's chunk with its pieces laid out (none placed yet), or null where it finds no spot. */
    public StructureStart generate(GenerationContext context) {
        Optional<GenerationStub> stub = findGenerationPoint(context);
        if (stub.isEmpty()) return null;
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        stub.get().generator().accept(builder);
        return new StructureStart(this, context.chunkPos(), 0, builder.build());
    }

    public abstract StructureType<?> type();

    /** The settings all structures share (biomes, spawns, terrain fitting): none are read in the stand-in. */
    public static final class StructureSettings {
    }

    /** What a structure is placed with: the chunk, its generator and randomness, and the world's height. */
    public record GenerationContext(ChunkGenerator chunkGenerator, RandomState randomState, RandomSource random,
                                    ChunkPos chunkPos, LevelHeightAccessor heightAccessor) {
    }

    /** A found start: its position and what lays out its pieces. */
    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }
}
