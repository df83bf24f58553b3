// Stand-in for the host class net.minecraft.world.level.block.BellBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class BellBlock extends BaseEntityBlock {
}
