// Stand-in for the host class net.minecraft.world.level.block.FlowerBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class FlowerBlock extends BushBlock {
}
