// Stand-in for the host class net.minecraft.world.level.block.AbstractFurnaceBlock: only the members this project calls.
package net.minecraft.world.level.block;

public abstract class AbstractFurnaceBlock extends BaseEntityBlock {
}
