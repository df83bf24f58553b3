// Stand-in for the host class net.minecraft.world.level.block.BushBlock: only the members this project calls.
package net.minecraft.world.level.block;

public abstract class BushBlock extends Block {
}
