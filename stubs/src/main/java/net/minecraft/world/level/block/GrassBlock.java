// Stand-in for Minecraft's GrassBlock: a grass block; bone meal grows short grass on it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class GrassBlock extends Block implements BonemealableBlock {
    public GrassBlock(Properties properties) {
        super(properties);
    }

    /** Bone meal grows grass only where there is air above. */
    @Override
    public boolean isValidBonemealTarget(BlockGetter level, BlockPos pos, BlockState state) {
        return level.getBlockState(pos.above()).isAir();
    }

    /** Puts short grass on top. */
    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        if (level.getBlockState(pos.above()).isAir()) level.setBlock(pos.above(), Blocks.SHORT_GRASS.defaultBlockState(), UPDATE_ALL);
    }
}
