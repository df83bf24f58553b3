// Stand-in for the host class net.minecraft.world.level.block.BonemealableBlock: only the members this project calls.
package net.minecraft.world.level.block;

public interface BonemealableBlock {
}
