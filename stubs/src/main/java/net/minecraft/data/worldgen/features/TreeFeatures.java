// Stand-in for the host class net.minecraft.data.worldgen.features.TreeFeatures: only the members this project calls.
package net.minecraft.data.worldgen.features;

public class TreeFeatures {
}
