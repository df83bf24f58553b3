// Stand-in for Tensura's HipokuteGrass: the healing herb, a crop in four stages (0 to 3).
package io.github.manasmods.tensura.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class HipokuteGrass extends CropBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_3;

    public HipokuteGrass(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(AGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(AGE);
    }

    @Override
    public int getMaxAge() { return 3; }

    @Override
    public int getAge(BlockState state) { return state.getValue(AGE); }

    @Override
    public BlockState getStateForAge(int age) { return defaultBlockState().setValue(AGE, age); }

    /** Grows one stage per random tick. */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        super.randomTick(state, level, pos, random);
    }
}
