// Stand-in for the host class net.minecraft.world.level.ClipContext: only the members this project calls.
package net.minecraft.world.level;

public class ClipContext {
    public static class Block {
    }
    public static class Fluid {
    }
}
