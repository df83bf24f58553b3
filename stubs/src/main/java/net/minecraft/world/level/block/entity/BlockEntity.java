// Stand-in for the host class net.minecraft.world.level.block.entity.BlockEntity: only the members this project calls.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
