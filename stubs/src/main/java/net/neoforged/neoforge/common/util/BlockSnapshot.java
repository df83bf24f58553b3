// Stand-in for NeoForge's BlockSnapshot: the block state a position held before a change.
package net.neoforged.neoforge.common.util;

import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
    private final BlockState state;

    public BlockSnapshot(BlockState state) {
        this.state = state;
    }

    public BlockState getState() {
        return state;
    }
}
