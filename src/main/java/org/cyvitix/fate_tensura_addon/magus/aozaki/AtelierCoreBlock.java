/*
 * Core block of an Aozaki atelier, storing facing, a grade from 0 to 4 and a style index in its
 * block state, with ownership held in its block entity. Placement keeps the block only for a
 * player allowed to own one, records that player as owner and runs the workshop check at once.
 * Sneak-use restyles the core while the grade is 0. Plain use previews the next grade on the
 * client and reruns the check on the server. When an owned core is replaced by another block, its
 * workshop record is rewritten at grade 0. The block entity ticks on the server only.
 */
package org.cyvitix.fate_tensura_addon.magus.aozaki;

import com.mojang.serialization.MapCodec;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.cyvitix.fate_tensura_addon.client.magus.WorkshopPreviewRenderer;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopBlueprint;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;
import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;
import org.jetbrains.annotations.Nullable;

/**
 * Core of an Aozaki atelier. Sneak-use cycles the style while the grade is still zero; plain use checks
 * the workshop on the server and toggles its preview on the client.
 */
public class AtelierCoreBlock extends BaseEntityBlock {
    public static final MapCodec<AtelierCoreBlock> CODEC = simpleCodec(AtelierCoreBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final IntegerProperty GRADE = IntegerProperty.create("grade", 0, 4);
    /**
     * Index into STYLES; the three values must match that array's order.
     */
    public static final IntegerProperty STYLE = IntegerProperty.create("style", 0, 2);
    public static final String[] STYLES = {"office", "basement", "puppet"};

    public AtelierCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(GRADE, 0).setValue(STYLE, 0));
    }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, GRADE, STYLE);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces opposite the placer's horizontal direction, so the front points back at the
        // player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only a player placing on the server gets an owner and a check; other placers leave the
        // core unowned.
        if (!(level instanceof ServerLevel server && placer instanceof Player player)) return;
        if (!AtelierCoreBlockEntity.mayOwn(player)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.atelier.needs_heir")
                    .withStyle(ChatFormatting.RED), true);
            // Drops the item back unless the player is in creative mode, so a refused placement
            // costs nothing.
            level.destroyBlock(pos, !player.getAbilities().instabuild);
            return;
        }
        if (level.getBlockEntity(pos) instanceof AtelierCoreBlockEntity be) {
            be.setOwner(player.getUUID());
            player.displayClientMessage(Component.translatable("fate_tensura_addon.atelier.placed",
                    Component.translatable("fate_tensura_addon.atelier.style." + STYLES[state.getValue(STYLE)]))
                    .withStyle(ChatFormatting.AQUA), false);
            // Checks the workshop right away, so the owner gets feedback on placement.
            be.check(server, (ServerPlayer) player);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player.isShiftKeyDown()) {
            // The client reports success for the hand swing; all restyling logic runs on the
            // server.
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            // An unowned core (null owner) may be restyled by anyone; a missing block entity is
            // treated as not yours.
            if (!(level.getBlockEntity(pos) instanceof AtelierCoreBlockEntity be)
                    || be.owner() != null && !be.owner().equals(player.getUUID())) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.workshop.not_yours")
                        .withStyle(ChatFormatting.RED), true);
                return InteractionResult.CONSUME;
            }
            // Style is fixed once the grade is above 0.
            if (state.getValue(GRADE) > 0) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.atelier.style_fixed")
                        .withStyle(ChatFormatting.GRAY), true);
                return InteractionResult.CONSUME;
            }
            // Cycles 0→1→2→0; for example, style 2 wraps to 0 ("office").
            int style = (state.getValue(STYLE) + 1) % 3;
            level.setBlock(pos, state.setValue(STYLE, style), Block.UPDATE_ALL);
            player.displayClientMessage(Component.translatable("fate_tensura_addon.atelier.style",
                    Component.translatable("fate_tensura_addon.atelier.style." + STYLES[style]))
                    .withStyle(ChatFormatting.AQUA), true);
            return InteractionResult.CONSUME;
        }
        if (level.isClientSide()) {
            // Previews the next grade, capped at 4: grade 2 shows the grade-3 layout, and grade 4
            // shows itself.
            WorkshopPreviewRenderer.toggleFamily(pos, state.getValue(FACING), MagusFamily.AOZAKI,
                    Math.min(4, state.getValue(GRADE) + 1), state.getValue(STYLE));
            return InteractionResult.SUCCESS;
        }
        // A non-ServerPlayer or missing block entity skips the check but still consumes the use.
        if (level.getBlockEntity(pos) instanceof AtelierCoreBlockEntity be && player instanceof ServerPlayer sp) {
            if (be.owner() != null && !be.owner().equals(player.getUUID())) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.workshop.not_yours")
                        .withStyle(ChatFormatting.RED), true);
                return InteractionResult.CONSUME;
            }
            be.check((ServerLevel) level, sp);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // The same-block test skips state-only changes such as style or grade updates; only a real
        // replacement of an owned core records anything.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server
                && level.getBlockEntity(pos) instanceof AtelierCoreBlockEntity be && be.owner() != null) {
            // Writes the workshop back at grade 0, with the interior of the grade-1 blueprint for
            // the stored style.
            Workshops.set(server, pos, state.getValue(FACING), be.owner(), 0,
                    WorkshopBlueprint.forGrade(MagusFamily.AOZAKI, state.getValue(STYLE), 1).interior(pos),
                    MagusFamily.AOZAKI, state.getValue(STYLE));
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AtelierCoreBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker; the server ticker is bound only to the atelier core block-entity
        // type.
        return level.isClientSide ? null : createTickerHelper(type, AozakiItems.ATELIER_CORE_BE.get(),
                (lvl, p, s, be) -> AtelierCoreBlockEntity.serverTick(lvl, p, s, be));
    }
}
