/*
 * Acts as the Paracelsus laboratory core block: a placement only stays on the server if the placer
 * passes ParacelsusRace.isParacelsus, has no laboratory recorded at another position, and places
 * it inside a height band. A placement that passes gets its owner set on the block entity,
 * followed by an immediate check. Using the core toggles the client-side workshop preview and, on
 * the server, asks the block entity to recheck and report. The blockstate carries FACING and a
 * GRADE of 0 to 2; the block entity writes GRADE, and this block reads it to choose which grade to
 * preview. Removing the core resets the owner's workshop record to grade 0, and a server-only
 * ticker drives the periodic checks.
 */
package org.cyvitix.fate_tensura_addon.magus.paracelsus;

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
import org.cyvitix.fate_tensura_addon.race.servant.paracelsus.ParacelsusRace;
import org.cyvitix.fate_tensura_addon.registry.paracelsus.ParacelsusItems;
import org.jetbrains.annotations.Nullable;

/**
 * The Laboratory Core. Place it, build the workshop around it ({@link WorkshopBlueprint}), use it to
 * verify and toggle the project preview.
 */
public class LaboratoryCoreBlock extends BaseEntityBlock {
    public static final MapCodec<LaboratoryCoreBlock> CODEC = simpleCodec(LaboratoryCoreBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Mirror of the block entity's grade: LaboratoryCoreBlockEntity.check writes it with setBlock,
     * and useWithoutItem reads it to pick the preview grade.
     */
    public static final IntegerProperty GRADE = IntegerProperty.create("grade", 0, 2);

    public LaboratoryCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A fresh core starts at grade 0 and shows as unbuilt until its first check raises it.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(GRADE, 0));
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
        // The core faces back toward the placer, so a player looking north places a core facing
        // south; blueprint slots are laid out from this front.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Non-player placers skip every check and leave the core without an owner, so its grade
        // stays 0.
        if (!(level instanceof ServerLevel serverLevel) || !(placer instanceof Player player)) {
            return;
        }
        if (!ParacelsusRace.isParacelsus(player)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.laboratory.needs_paracelsus")
                    .withStyle(ChatFormatting.RED), true);
            // Drops the item back unless the player is in creative (instabuild), so a refused
            // survival placement costs nothing.
            level.destroyBlock(pos, !player.getAbilities().instabuild);
            return;
        }
        var existing = Laboratory.of(serverLevel.getServer(), player.getUUID());
        // The lookup is by player UUID, and a record at this same position lets the placement
        // through.
        if (existing != null && !existing.core().equals(pos)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.laboratory.one_only",
                    existing.core().getX(), existing.core().getY(), existing.core().getZ())
                    .withStyle(ChatFormatting.RED), false);
            level.destroyBlock(pos, !player.getAbilities().instabuild);
            return;
        }
        // Worked for a world spanning -64 to 320: floor = -64 + 1 + 24 = -39 and ceiling = 320 - 1
        // - 14 = 305, so a core at y -40 or 306 is refused.
        int floor = level.getMinBuildHeight() + 1 + 24;
        int ceiling = level.getMaxBuildHeight() - 1 - 14;
        if (pos.getY() < floor || pos.getY() > ceiling) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.laboratory.bad_depth", floor, ceiling)
                    .withStyle(ChatFormatting.RED), false);
            level.destroyBlock(pos, !player.getAbilities().instabuild);
            return;
        }
        // The owner must be set before check, because check keeps the grade at 0 while owner is
        // null.
        if (level.getBlockEntity(pos) instanceof LaboratoryCoreBlockEntity core) {
            core.setOwner(player.getUUID());
            // Passing the placer as reportTo gives them the full status report at once.
            core.check(serverLevel, (ServerPlayer) player);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Worked: grade 0 previews grade 1, while grades 1 and 2 both preview grade 2.
        if (level.isClientSide()) {
            // Preview the next grade up, capped at the highest.
            WorkshopPreviewRenderer.toggleFamily(pos, state.getValue(FACING), MagusFamily.PARACELSUS,
                    Math.min(2, state.getValue(GRADE) + 1));
            return InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(pos) instanceof LaboratoryCoreBlockEntity core
                && player instanceof ServerPlayer serverPlayer) {
            // A core with no owner lets anyone run a check.
            if (core.owner() != null && !core.owner().equals(player.getUUID())) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.workshop.not_yours")
                        .withStyle(ChatFormatting.RED), true);
                return InteractionResult.CONSUME;
            }
            // The clicking player becomes reportTo, so they get the full report even when the
            // grade has not changed.
            core.check((ServerLevel) level, serverPlayer);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Removing the core drops the owner's workshop record back to grade 0.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel serverLevel
                && level.getBlockEntity(pos) instanceof LaboratoryCoreBlockEntity core && core.owner() != null) {
            // Uses the grade-1 interior, matching check's Math.max(1, grade) choice when the grade
            // is 0.
            Workshops.set(serverLevel, pos, state.getValue(FACING), core.owner(), 0,
                    WorkshopBlueprint.forGrade(MagusFamily.PARACELSUS, 1).interior(pos), MagusFamily.PARACELSUS);
        }
        // The super call comes last because it clears the block entity this method reads.
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LaboratoryCoreBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // Client levels get no ticker; createTickerHelper yields null when the type is not the
        // laboratory core's.
        return level.isClientSide ? null : createTickerHelper(type, ParacelsusItems.LABORATORY_CORE_BE.get(),
                (l, p, s, core) -> LaboratoryCoreBlockEntity.serverTick(l, p, s, core));
    }
}
