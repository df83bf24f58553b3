// Stand-in for the host class net.minecraft.world.level.block.state.BlockState: only the members this project calls.
package net.minecraft.world.level.block.state;

public class BlockState {
}
