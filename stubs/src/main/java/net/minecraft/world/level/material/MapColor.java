// Stand-in for the host class net.minecraft.world.level.material.MapColor: only the members this project calls.
package net.minecraft.world.level.material;

public class MapColor {
    public static class Brightness {
    }
}
