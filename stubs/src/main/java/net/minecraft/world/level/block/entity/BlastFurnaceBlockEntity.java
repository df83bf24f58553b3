// Stand-in for the host class net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity: only the members this project calls.
package net.minecraft.world.level.block.entity;

public class BlastFurnaceBlockEntity extends AbstractFurnaceBlockEntity {
}
