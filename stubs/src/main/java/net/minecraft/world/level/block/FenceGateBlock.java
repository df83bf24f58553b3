// Stand-in for the host class net.minecraft.world.level.block.FenceGateBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class FenceGateBlock extends HorizontalDirectionalBlock {
}
