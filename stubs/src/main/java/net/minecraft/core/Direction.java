// Stand-in for the host class net.minecraft.core.Direction: only the members this project calls.
package net.minecraft.core;

public enum Direction {
    ;
    public static class Axis {
    }
    public static class Plane {
    }
}
