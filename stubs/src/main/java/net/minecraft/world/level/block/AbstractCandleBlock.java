// Stand-in for the host class net.minecraft.world.level.block.AbstractCandleBlock: only the members this project calls.
package net.minecraft.world.level.block;

public abstract class AbstractCandleBlock extends Block {
}
