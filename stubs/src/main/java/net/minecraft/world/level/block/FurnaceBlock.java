// Stand-in for the host class net.minecraft.world.level.block.FurnaceBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class FurnaceBlock extends AbstractFurnaceBlock {
}
