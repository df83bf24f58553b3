// Stand-in for Minecraft's FenceGateBlock: a fence gate, open or shut.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class FenceGateBlock extends HorizontalDirectionalBlock {
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    public FenceGateBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(OPEN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Lacks Minecraft's POWERED and IN_WALL properties, and nothing here opens the gate on
        // use.
        builder.add(FACING, OPEN);
    }

    @Override
    protected MapCodec<? extends FenceGateBlock> codec() {
        return simpleCodec(FenceGateBlock::new);
    }
}
