// Stand-in for the host class net.minecraft.core.Direction: only the members this project calls.
package net.minecraft.core;

public enum Direction implements net.minecraft.util.StringRepresentable {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;
    public static class Axis {
    }
    public static class Plane {
    }
}
