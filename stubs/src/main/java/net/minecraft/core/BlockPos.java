// Stand-in for the host class net.minecraft.core.BlockPos: only the members this project calls.
package net.minecraft.core;

public class BlockPos {
    public static class MutableBlockPos {
    }
}
