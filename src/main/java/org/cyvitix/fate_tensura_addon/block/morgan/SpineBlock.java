package org.cyvitix.fate_tensura_addon.block.morgan;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A bone spine hanging under a straight cell of the throne's light rail, turned by FACING toward
 * the seat's side of the rail. It has no collision; this shape is only what the crosshair hits.
 */
public class SpineBlock extends HorizontalDirectionalBlock {

    public static final MapCodec<SpineBlock> CODEC = simpleCodec(SpineBlock::new);

    /** Hangs from the top of the cell, reaching two pixels short of its floor. */
    private static final VoxelShape SHAPE = box(5, 2, 5, 11, 16, 11);

    public SpineBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }
}
