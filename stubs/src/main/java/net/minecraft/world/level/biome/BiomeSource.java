// Stand-in for Minecraft's BiomeSource: where a chunk generator gets biomes. The stand-in world has
// one biome everywhere.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public class BiomeSource implements BiomeResolver {
    private final Holder<Biome> biome;

    public BiomeSource(Holder<Biome> biome) {
        this.biome = biome;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return biome;
    }
}
