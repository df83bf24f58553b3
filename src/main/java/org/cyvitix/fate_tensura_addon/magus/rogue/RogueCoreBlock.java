package org.cyvitix.fate_tensura_addon.magus.rogue;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.cyvitix.fate_tensura_addon.registry.magus.RogueItems;
import org.jetbrains.annotations.Nullable;

/**
 * The core of a rogue magus's workshop, placed by the workshop's generator. It stays lit until the
 * workshop is defeated; ARCHETYPE holds the ordinal of the rogue's {@link RogueArchetype}.
 */
public class RogueCoreBlock extends BaseEntityBlock {

    public static final MapCodec<RogueCoreBlock> CODEC = simpleCodec(RogueCoreBlock::new);

    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    /** Spans every archetype ordinal, so a new archetype widens the property with it. */
    public static final IntegerProperty ARCHETYPE =
            IntegerProperty.create("archetype", 0, RogueArchetype.values().length - 1);

    public RogueCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LIT, true).setValue(ARCHETYPE, 0));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT, ARCHETYPE);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RogueCoreBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // The workshop is raised and guarded only on the server.
        return level.isClientSide ? null
                : createTickerHelper(type, RogueItems.ROGUE_CORE_BE.get(), RogueCoreBlockEntity::serverTick);
    }
}
