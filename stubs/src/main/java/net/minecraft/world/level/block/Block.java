// Stand-in for the host class net.minecraft.world.level.block.Block: only the members this project calls.
package net.minecraft.world.level.block;

public class Block extends net.minecraft.world.level.block.state.BlockBehaviour implements net.minecraft.world.level.ItemLike {
}
