// Stand-in for the host class net.minecraft.world.level.block.SaplingBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class SaplingBlock extends BushBlock implements BonemealableBlock {
}
