/*
 * Guards where a Tohsaka workshop core may stand and connects it to its block entity. On placement
 * it checks the placer's family, stage and height, and removes itself if any test fails; otherwise
 * it makes the placer the owner and runs a first check. A right click toggles a preview of the
 * next grade on the client; on the server it runs a check with a report, for the owner or for
 * anyone when there is no owner. GRADE starts at 0 and is afterwards rewritten only by the block
 * entity's check. Removing the core registers the workshop at grade 0, and a server-side ticker
 * drives the periodic checks.
 */
package org.cyvitix.fate_tensura_addon.magus.tohsaka;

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
import org.cyvitix.fate_tensura_addon.registry.magus.TohsakaItems;
import org.jetbrains.annotations.Nullable;

/**
 * The core of a Tohsaka workshop.
 *
 * <p>Only a Tohsaka magus can place it, and only at a height where the whole
 * workshop fits. The block knows its owner, reads the build around itself every
 * couple of seconds, and raises or lowers its grade by itself.
 */
public class TohsakaCoreBlock extends BaseEntityBlock {

    /**
     * simpleCodec rebuilds the block from its properties alone, because FACING and GRADE live in
     * the block state rather than in the codec.
     */
    public static final MapCodec<TohsakaCoreBlock> CODEC = simpleCodec(TohsakaCoreBlock::new);

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * The range 0 to 4 matches every grade that the block entity's check can compute.
     */
    public static final IntegerProperty GRADE = IntegerProperty.create("grade", 0, 4);

    /** How far below the core the workshop reaches. */
    public static final int DEEPEST = -32;
    /** How far above the core the workshop reaches. */
    public static final int HIGHEST = 29;

    public TohsakaCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new core starts at grade 0 and faces north; getStateForPlacement replaces only the
        // facing.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(GRADE, 0));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, GRADE);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Face toward the player who places it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    // -- Placement ----------------------------------------------------------

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
                            ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // A core placed by something other than a player gets no owner, and check then keeps it at
        // grade 0 because grade 1 needs an owner.
        if (!(level instanceof ServerLevel server) || !(placer instanceof Player player)) {
            return;
        }

        // Only a Tohsaka magus of stage 1 or more may place the core.
        if (MagusRace.familyOf(player) != MagusFamily.TOHSAKA
                || MagusRace.stageOf(player) < 1) {
            // The refusal shows on the action bar (the true flag), while the height refusal below
            // goes to chat so that the allowed range stays readable.
            player.displayClientMessage(Component.translatable("fate_tensura_addon.tohsaka_workshop.needs_tohsaka")
                    .withStyle(ChatFormatting.RED), true);
            // The drop flag is false only for creative instant-build players, so a survival player
            // gets the core item back.
            level.destroyBlock(pos, !player.getAbilities().instabuild);
            return;
        }

        // The whole workshop must fit between the build limits.
        int lowest = level.getMinBuildHeight() + 1 - DEEPEST;
        // With a build range of -64 to 320, lowest is -64 + 1 + 32 = -31 and highest is 320 - 1 -
        // 29 = 290, so a core at y = -32 is refused.
        int highest = level.getMaxBuildHeight() - 1 - HIGHEST;
        if (pos.getY() < lowest || pos.getY() > highest) {
            player.displayClientMessage(Component.translatable(
                            "fate_tensura_addon.tohsaka_workshop.bad_depth", lowest, highest)
                    .withStyle(ChatFormatting.RED), false);
            level.destroyBlock(pos, !player.getAbilities().instabuild);
            return;
        }

        // The owner must be set before check runs, because check reaches grade 1 and registers the
        // workshop only when an owner exists.
        if (level.getBlockEntity(pos) instanceof TohsakaCoreBlockEntity core) {
            core.setOwner(player.getUUID());
            // Read the build at once and report to the placer.
            core.check(server, (ServerPlayer) player);
        }
    }

    // -- Right click: the status view ----------------------------------------

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // On the client, toggle a preview of the next grade.
        if (level.isClientSide()) {
            // The preview shows the next grade, capped at the blueprint's highest grade, so a core
            // already at the top shows its own grade again. Any player can toggle it, and the
            // owner check below does not apply.
            WorkshopPreviewRenderer.toggleFamily(pos, state.getValue(FACING), MagusFamily.TOHSAKA,
                    Math.min(WorkshopBlueprint.maxGrade(MagusFamily.TOHSAKA), state.getValue(GRADE) + 1));
            return InteractionResult.SUCCESS;
        }
        if (!(level.getBlockEntity(pos) instanceof TohsakaCoreBlockEntity core)
                || !(player instanceof ServerPlayer serverPlayer)) {
            // On the server, a missing block entity or a non-server player still consumes the
            // click, with no report.
            return InteractionResult.CONSUME;
        }

        // A core without an owner lets anyone trigger a check, but only a core that has an owner
        // and someone else clicking is refused.
        if (core.owner() != null && !core.owner().equals(player.getUUID())) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.workshop.not_yours")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.CONSUME;
        }

        // The clicking player is passed as reportTo, so check sends them the detailed status and
        // skips its separate raised or fallen message for them.
        core.check((ServerLevel) level, serverPlayer);
        return InteractionResult.CONSUME;
    }

    // -- Removal: the workshop drops to grade 0 -------------------------------

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // The guard fires only when a different block replaces the core. The GRADE changes that
        // check makes through setBlock keep the same block, and without this test they would reset
        // the workshop each time.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server
                && level.getBlockEntity(pos) instanceof TohsakaCoreBlockEntity core
                && core.owner() != null) {
            // The workshop is recorded at grade 0 with the grade 1 interior, which matches the
            // Math.max(1, grade) interior used by check.
            Workshops.set(server, pos, state.getValue(FACING), core.owner(), 0,
                    WorkshopBlueprint.forGrade(MagusFamily.TOHSAKA, 1).interior(pos), MagusFamily.TOHSAKA);
        }
        // Super comes last because vanilla removes the block entity there when the block changes,
        // and the owner must be read before that happens.
        super.onRemove(state, level, pos, newState, moved);
    }

    // -- Block entity -------------------------------------------------------

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TohsakaCoreBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // The client gets no ticker. createTickerHelper returns null unless the type asked for is
        // the core's registered block entity type.
        return level.isClientSide ? null
                : createTickerHelper(type, TohsakaItems.TOHSAKA_CORE_BE.get(),
                        (level1, pos, state1, entity) -> TohsakaCoreBlockEntity.serverTick(level1, pos, state1, entity));
    }
}
