// Stand-in for the host class net.minecraft.world.level.block.GrindstoneBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class GrindstoneBlock extends HorizontalDirectionalBlock {
}
