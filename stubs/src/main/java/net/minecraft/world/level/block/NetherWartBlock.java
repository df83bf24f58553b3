// Stand-in for the host class net.minecraft.world.level.block.NetherWartBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class NetherWartBlock extends BushBlock {
}
