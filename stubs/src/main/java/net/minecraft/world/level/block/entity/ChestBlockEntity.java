// Stand-in for the host class net.minecraft.world.level.block.entity.ChestBlockEntity: only the members this project calls.
package net.minecraft.world.level.block.entity;

public class ChestBlockEntity extends BlockEntity implements net.minecraft.world.Container {
}
