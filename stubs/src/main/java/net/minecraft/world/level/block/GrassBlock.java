// Stand-in for the host class net.minecraft.world.level.block.GrassBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class GrassBlock extends Block implements BonemealableBlock {
}
