// Stand-in for Minecraft's ChunkGenerator: a level's generator (the stand-in generates no terrain or structures),
// with the biome source the level's chunks take their biomes from: plains everywhere.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;

public class ChunkGenerator {
    private final BiomeSource biomeSource;

    public ChunkGenerator() {
        this.biomeSource = new BiomeSource(plains());
    }

    public BiomeSource getBiomeSource() { return biomeSource; }

    /** The height the generator's own terrain reaches at (x, z): it makes none, so the bottom of the world. */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        return level.getMinBuildHeight();
    }

    /**
     * The nearest start of one of the structures within radius chunks of pos, with the structure found.
     * The stand-in runs no world generation, so no structure start exists and none is found.
     */
    public Pair<BlockPos, Holder<Structure>> findNearestMapStructure(ServerLevel level, HolderSet<Structure> structures,
                                                                     BlockPos pos, int radius, boolean skipKnownStructures) {
        return null;
    }

    /** The plains biome from the biome registry, registered there if nothing put it there yet. */
    private static synchronized Holder<Biome> plains() {
        Registry<Biome> biomes = BuiltInRegistries.registry(Registries.BIOME);
        ResourceLocation id = ResourceLocation.withDefaultNamespace("plains");
        return biomes.getHolder(id).<Holder<Biome>>map(h -> h)
                .orElseGet(() -> Registry.registerForHolder(biomes, id, new Biome(0.8F)));
    }
}
