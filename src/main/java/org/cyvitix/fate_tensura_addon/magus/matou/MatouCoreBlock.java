/*
 * A facing, graded workshop core block for the Matou family. On placement by a player it checks
 * the player's family and stage and then a Y range, and breaks itself when either check fails.
 * Otherwise it records the player as owner in its block entity and runs the workshop check.
 * Right-clicking toggles a client-side blueprint preview of the next grade and, on the server,
 * reruns the check for the owner or for anyone when no owner is set. Replacing it with another
 * block resets the owner's workshop record to grade 0, and only the server side gets a
 * block-entity ticker.
 */
package org.cyvitix.fate_tensura_addon.magus.matou;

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
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

public class MatouCoreBlock extends BaseEntityBlock {

    /**
     * Codec that newer block registration requires, rebuilding the block from its properties.
     */
    public static final MapCodec<MatouCoreBlock> CODEC = simpleCodec(MatouCoreBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** Workshop grade, 0-4. */
    public static final IntegerProperty GRADE = IntegerProperty.create("grade", 0, 4);

    /** Placement bounds: the core must sit at or above min build height + BEDROCK - DEEPEST
     *  and at or below max build height - 1 - HIGHEST. */
    public static final int BEDROCK = 5;
    /**
     * Subtracting this negative value raises the floor. With a minimum build height of -64, the
     * lowest allowed Y is -64 + 5 + 40 = -19.
     */
    public static final int DEEPEST = -40;
    /**
     * With a maximum build height of 320, the highest allowed Y is 320 - 1 - 27 = 292.
     */
    public static final int HIGHEST = 27;

    public MatouCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New cores start facing north at grade 0 until placement sets the facing.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH).setValue(GRADE, 0));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, GRADE);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The core faces the player who places it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /**
     * BaseEntityBlock renders invisible by default, so MODEL is needed for the block model to
     * show.
     */
    @Override
    public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Placement by a non-player entity, or on the client, skips every check and leaves no
        // owner set.
        if (!(level instanceof ServerLevel server) || !(placer instanceof Player player)) return;
        if (MagusRace.familyOf(player) != MagusFamily.MATOU || MagusRace.stageOf(player) < 1) {
            // The true flag shows this message on the action bar, while the depth message uses
            // false and goes to chat.
            player.displayClientMessage(Component.translatable("fate_tensura_addon.matou_workshop.needs_matou")
                    .withStyle(ChatFormatting.RED), true);
            // The block drops as an item unless the player is in creative, so the core is
            // returned.
            level.destroyBlock(pos, !player.getAbilities().instabuild);
            return;
        }
        int lowest = level.getMinBuildHeight() + BEDROCK - DEEPEST;
        int highest = level.getMaxBuildHeight() - 1 - HIGHEST;
        if (pos.getY() < lowest || pos.getY() > highest) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.matou_workshop.bad_depth",
                    lowest, highest).withStyle(ChatFormatting.RED), false);
            level.destroyBlock(pos, !player.getAbilities().instabuild);
            return;
        }
        // The owner is stored before check runs, so check sees the placer as owner.
        if (level.getBlockEntity(pos) instanceof MatouCoreBlockEntity core) {
            core.setOwner(player.getUUID());
            core.check(server, (ServerPlayer) player);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Client: toggles the preview of the next grade (capped at the highest grade).
        if (level.isClientSide()) {
            // Previews grade plus one, capped at the family's maximum; at grade 4 with a maximum
            // of 4 it previews grade 4 again.
            WorkshopPreviewRenderer.toggleFamily(
                    pos, state.getValue(FACING), MagusFamily.MATOU,
                    Math.min(WorkshopBlueprint.maxGrade(
                            MagusFamily.MATOU), state.getValue(GRADE) + 1));
            return InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(pos) instanceof MatouCoreBlockEntity core
                && player instanceof ServerPlayer serverPlayer) {
            // A core with no recorded owner can be checked by any player.
            if (core.owner() != null && !core.owner().equals(player.getUUID())) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.workshop.not_yours")
                        .withStyle(ChatFormatting.RED), true);
                return InteractionResult.CONSUME;
            }
            core.check((ServerLevel) level, serverPlayer);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // When the core is removed, the owner's workshop record is reset to grade 0.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server
                && level.getBlockEntity(pos) instanceof MatouCoreBlockEntity core && core.owner() != null) {
            Workshops.set(server, pos, state.getValue(FACING),
                    core.owner(), 0, WorkshopBlueprint
                            .forGrade(MagusFamily.MATOU, 1).interior(pos), MagusFamily.MATOU);
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MatouCoreBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker, so serverTick runs only in the server world.
        return level.isClientSide ? null : createTickerHelper(type, MagusBlocks.MATOU_CORE_BE.get(),
                (blockLevel, blockPos, blockState, blockEntity) ->
                        MatouCoreBlockEntity.serverTick(blockLevel, blockPos, blockState, blockEntity));
    }
}
