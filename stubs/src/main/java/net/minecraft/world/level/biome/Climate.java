// Stand-in for Minecraft's Climate: the noise a biome source is sampled with.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {}

    /** Samples climate noise at a quart position (the stand-in world has no climate noise). */
    public static final class Sampler {
    }
}
