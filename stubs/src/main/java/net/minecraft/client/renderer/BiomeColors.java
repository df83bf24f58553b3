// Stand-in for Minecraft's BiomeColors: biome tints at a position.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public class BiomeColors {
    /** Ordinary water's colour (RGB). */
    private static final int DEFAULT_WATER = 0x3F76E4;

    /** Biomes in the stand-in level carry no colours of their own, so every biome has ordinary water. */
    public static int getAverageWaterColor(BlockAndTintGetter level, BlockPos pos) {
        return DEFAULT_WATER;
    }
}
