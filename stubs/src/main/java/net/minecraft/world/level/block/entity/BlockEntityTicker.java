// Stand-in for the host class net.minecraft.world.level.block.entity.BlockEntityTicker: only the members this project calls.
package net.minecraft.world.level.block.entity;

public class BlockEntityTicker<T> {
}
