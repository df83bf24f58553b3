// Stand-in for the host class net.minecraft.world.level.block.CropBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class CropBlock extends BushBlock implements BonemealableBlock {
}
