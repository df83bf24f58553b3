package org.cyvitix.fate_tensura_addon.magus.workshop;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.cyvitix.fate_tensura_addon.client.magus.MagicBatteryScreen;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * The magic battery: shows the pool of the workshop core at or near it. FILL, 0 to 4, is the
 * pool's share of its capacity, which the block entity writes once a second. Right click opens
 * the battery's panel on the client, which reads the figures the block entity syncs.
 */
public class MagicBatteryBlock extends BaseEntityBlock {

    public static final MapCodec<MagicBatteryBlock> CODEC = simpleCodec(MagicBatteryBlock::new);

    public static final IntegerProperty FILL = IntegerProperty.create("fill", 0, 4);

    public MagicBatteryBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FILL, 0));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FILL);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The panel is client-only and needs nothing from the server beyond the synced figures.
        if (level.isClientSide()) {
            MagicBatteryScreen.open(pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MagicBatteryBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // The figures are read from the core on the server and synced to clients.
        return level.isClientSide ? null
                : createTickerHelper(type, MagusBlocks.MAGIC_BATTERY_BE.get(), MagicBatteryBlockEntity::serverTick);
    }
}
