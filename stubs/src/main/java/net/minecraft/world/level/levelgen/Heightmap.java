// Stand-in for the host class net.minecraft.world.level.levelgen.Heightmap: only the members this project calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public static class Types {
    }
}
