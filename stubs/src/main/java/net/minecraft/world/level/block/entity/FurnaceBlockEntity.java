// Stand-in for the host class net.minecraft.world.level.block.entity.FurnaceBlockEntity: only the members this project calls.
package net.minecraft.world.level.block.entity;

public class FurnaceBlockEntity extends AbstractFurnaceBlockEntity {
}
