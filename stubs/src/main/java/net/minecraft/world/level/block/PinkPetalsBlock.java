// Stand-in for the host class net.minecraft.world.level.block.PinkPetalsBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class PinkPetalsBlock extends BushBlock implements BonemealableBlock {
}
