// Stand-in for Minecraft's LevelChunkSection: the 16x16x16 block states of one slice of a chunk.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[16 * 16 * 16];
    private int nonAir;
    private int changes;

    private static int index(int x, int y, int z) { return (y << 8) | (z << 4) | x; }

    /** The state at section-local coordinates (0..15 each); unset spots are air. */
    public BlockState getBlockState(int x, int y, int z) {
        BlockState s = states[index(x, y, z)];
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    /** Sets a state and returns the one it replaced. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        int i = index(x, y, z);
        BlockState old = states[i] == null ? Blocks.AIR.defaultBlockState() : states[i];
        states[i] = state.isAir() ? null : state;
        if (old.isAir() && !state.isAir()) nonAir++;
        if (!old.isAir() && state.isAir()) nonAir--;
        if (old != state) changes++;
        return old;
    }

    /** How many times a state here changed (the server sends the section to its clients again when it changed). */
    public int changes() { return changes; }

    public boolean hasOnlyAir() { return nonAir == 0; }

    /** Whether any state in the section passes the test (air included). */
    public boolean maybeHas(Predicate<BlockState> test) {
        if (nonAir < states.length && test.test(Blocks.AIR.defaultBlockState())) return true;
        for (BlockState s : states) if (s != null && test.test(s)) return true;
        return false;
    }
}
