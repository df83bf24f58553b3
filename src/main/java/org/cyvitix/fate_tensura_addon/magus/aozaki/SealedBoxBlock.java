package org.cyvitix.fate_tensura_addon.magus.aozaki;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A sealed box set down as a block. The sealed box item places it; the placed box keeps its
 * charge in its block entity.
 *
 * <p>DEMON marks a box holding a demon, OPEN a box whose lid is up while a Daemon Maw feeds.
 * Right click on a closed box takes it back up as an item with its charge; breaking it drops the
 * same item.
 */
public class SealedBoxBlock extends BaseEntityBlock {

    public static final MapCodec<SealedBoxBlock> CODEC = simpleCodec(SealedBoxBlock::new);

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty DEMON = BooleanProperty.create("demon");
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    public SealedBoxBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(DEMON, false)
                .setValue(OPEN, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, DEMON, OPEN);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // An open box belongs to the Maw until it closes the lid, so it cannot be taken up.
        if (state.getValue(OPEN)) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(pos) instanceof SealedBoxBlockEntity box) {
            box.takeUp(player);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A box taken up is already marked taken, so only a broken box drops here. Lid and demon
        // changes keep the block and drop nothing.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof SealedBoxBlockEntity box) {
            box.dropIfBroken();
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SealedBoxBlockEntity(pos, state);
    }
}
