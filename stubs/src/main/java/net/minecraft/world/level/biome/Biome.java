// Stand-in for Minecraft's Biome: a biome's climate (only its base temperature is read here).
package net.minecraft.world.level.biome;

public class Biome {
    private final float baseTemperature;

    public Biome(float baseTemperature) {
        this.baseTemperature = baseTemperature;
    }

    public float getBaseTemperature() { return baseTemperature; }
}
