// Stand-in for Minecraft's EmptyBlockGetter: a world of nothing but air (for shape checks out of a level).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public enum EmptyBlockGetter implements BlockGetter {
    INSTANCE;

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return null; }

    @Override
    public BlockState getBlockState(BlockPos pos) { return Blocks.AIR.defaultBlockState(); }

    @Override
    public int getHeight() { return 0; }

    @Override
    public int getMinBuildHeight() { return 0; }
}
