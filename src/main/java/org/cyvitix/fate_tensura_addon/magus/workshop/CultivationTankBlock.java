/*
 * Defines the tank block, which keeps a horizontal FACING property and hands storage and growth to
 * CultivationTankBlockEntity. Placement turns the front toward the placer, and a right click on
 * the server opens the block entity as a menu. When the block is replaced by a different block,
 * the entity drops its slots before the base removal runs. Only server levels get a ticker, bound
 * to the tank block entity type registered in MagusBlocks.
 */
package org.cyvitix.fate_tensura_addon.magus.workshop;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * The cultivation tank homunculi are grown in. FACING is its front, where a grown homunculus
 * steps out. Right click opens the tank; breaking it drops its slots.
 */
public class CultivationTankBlock extends BaseEntityBlock {

    /**
     * simpleCodec rebuilds the block from its Properties alone, and codec() hands this back as
     * BaseEntityBlock requires.
     */
    public static final MapCodec<CultivationTankBlock> CODEC = simpleCodec(CultivationTankBlock::new);

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public CultivationTankBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the fallback state, because placement sets FACING from the player.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Face toward the player who places it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders nothing by default, so without this override the block model
        // would not draw.
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client only reports success; the menu is opened by the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // Both checks are needed: the position may hold no tank entity, and openMenu exists only
        // on ServerPlayer.
        if (level.getBlockEntity(pos) instanceof CultivationTankBlockEntity tank && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(tank);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // The loaded slots drop; matter and MP already taken in are lost with the tank.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CultivationTankBlockEntity tank) {
            // The check is skipped when the new state is the same block, for example when only
            // FACING changes, so a state change alone never spills the slots.
            tank.dropContents();
        }
        // The drop has to come first because the base removal discards the block entity, and
        // reading it afterwards would find nothing.
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CultivationTankBlockEntity(pos, state);
    }

    /**
     * createTickerHelper returns null unless the given type is CULTIVATION_TANK_BE, so serverTick
     * runs only for the tank's own entity.
     */
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // Growth runs on the server; clients follow it through the update tag.
        return level.isClientSide ? null
                : createTickerHelper(type, MagusBlocks.CULTIVATION_TANK_BE.get(), CultivationTankBlockEntity::serverTick);
    }
}
