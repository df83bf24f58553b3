// Stand-in for the host class net.minecraft.world.level.block.BarrelBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class BarrelBlock extends BaseEntityBlock {
}
