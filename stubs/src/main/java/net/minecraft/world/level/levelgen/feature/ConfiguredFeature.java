// Stand-in for Minecraft's ConfiguredFeature: a placeable world feature (a tree, a lake). Features come
// from data in the host; the stand-in has none that places anything.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class ConfiguredFeature<FC, F> {
    /** Places the feature at pos; false when nothing was placed. */
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos) {
        return false;
    }
}
