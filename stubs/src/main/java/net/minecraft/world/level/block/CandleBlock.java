// Stand-in for the host class net.minecraft.world.level.block.CandleBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class CandleBlock extends AbstractCandleBlock {
}
