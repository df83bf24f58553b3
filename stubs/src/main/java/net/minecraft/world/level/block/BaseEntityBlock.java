// Stand-in for the host class net.minecraft.world.level.block.BaseEntityBlock: only the members this project calls.
package net.minecraft.world.level.block;

public abstract class BaseEntityBlock extends Block implements EntityBlock {
}
