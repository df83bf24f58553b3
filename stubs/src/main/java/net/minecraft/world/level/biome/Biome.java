// Stand-in for the host class net.minecraft.world.level.biome.Biome: only the members this project calls.
package net.minecraft.world.level.biome;

public class Biome {
}
