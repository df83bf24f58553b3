// Stand-in for the host class net.minecraft.world.level.block.SweetBerryBushBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class SweetBerryBushBlock extends BushBlock implements BonemealableBlock {
}
