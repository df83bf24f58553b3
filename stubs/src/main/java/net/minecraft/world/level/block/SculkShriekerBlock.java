// Stand-in for the host class net.minecraft.world.level.block.SculkShriekerBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class SculkShriekerBlock extends BaseEntityBlock {
}
