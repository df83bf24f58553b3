// Stand-in for the host class net.minecraft.world.level.levelgen.feature.ConfiguredFeature: only the members this project calls.
package net.minecraft.world.level.levelgen.feature;

public class ConfiguredFeature<T, U> {
}
