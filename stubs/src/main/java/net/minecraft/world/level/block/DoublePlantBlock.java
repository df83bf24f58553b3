// Stand-in for the host class net.minecraft.world.level.block.DoublePlantBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class DoublePlantBlock extends BushBlock {
}
