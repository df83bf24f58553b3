// Stand-in for the host class net.minecraft.world.level.block.ChestBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class ChestBlock extends BaseEntityBlock {
}
