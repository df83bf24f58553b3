// Stand-in for the host class net.minecraft.world.level.block.StemBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class StemBlock extends BushBlock implements BonemealableBlock {
}
