// Stand-in for the host class net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity: only the members this project calls.
package net.minecraft.world.level.block.entity;

public abstract class AbstractFurnaceBlockEntity extends BlockEntity implements net.minecraft.world.Container {
}
