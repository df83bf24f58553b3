// Stand-in for the host class net.minecraft.world.level.block.FireBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class FireBlock extends BaseFireBlock {
}
