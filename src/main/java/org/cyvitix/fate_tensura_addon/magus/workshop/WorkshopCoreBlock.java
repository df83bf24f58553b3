/*
 * Defines the workshop core block, which faces away from its placer, stores a grade of 0–4 in its
 * state and holds a WorkshopCoreBlockEntity that ticks only on the server. On the server,
 * placement keeps the block only for a player of magus stage 1 or higher in the Einzbern family,
 * who becomes its owner and gets an immediate check; other players see it destroyed. An
 * empty-handed right click shows a blueprint preview on the client, while on the server it lets
 * the owner, or anyone if the core is unowned, check the workshop or cycle its theme. A snowball
 * on a core of grade 3 or higher lets the owner toggle eternal winter in Workshops. Removing an
 * owned core records the workshop there at grade 0.
 */
package org.cyvitix.fate_tensura_addon.magus.workshop;

import com.mojang.serialization.MapCodec;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * The core block of a magus workshop, facing a horizontal direction and
 * carrying the workshop grade.
 */
public class WorkshopCoreBlock extends BaseEntityBlock {
    /**
     * Codec built from the properties constructor and returned by codec().
     */
    public static final MapCodec<WorkshopCoreBlock> CODEC = simpleCodec(WorkshopCoreBlock::new);
    public static final DirectionProperty FACING =
            BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Grade is stored in the block state, so preview and snowball checks read it without the block
     * entity.
     */
    public static final IntegerProperty GRADE = IntegerProperty.create("grade", 0, 4);

    public WorkshopCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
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

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Opposite of the placer's horizontal look, so the front faces the player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock defaults to an invisible render shape; MODEL makes the block model draw.
        return RenderShape.MODEL;
    }

    /** Only Einzbern magi with a crest may place a core; it then belongs to them. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Client levels and non-player placers stop here, so such cores get no owner.
        if (!(level instanceof ServerLevel server) || !(placer instanceof Player player)) return;
        if (MagusRace.stageOf(player) < 1 || MagusRace.familyOf(player) != MagusFamily.EINZBERN) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.workshop.needs_crest")
                    .withStyle(ChatFormatting.RED), true);
            // Drops the block as an item unless the player is in creative mode.
            level.destroyBlock(pos, !player.getAbilities().instabuild);
            return;
        }
        if (level.getBlockEntity(pos) instanceof WorkshopCoreBlockEntity core) {
            // The owner is set before the first check runs on the new core.
            core.setOwner(player.getUUID());
            core.check(server, (ServerPlayer) player);
        }
    }

    /** A snowball on a core of grade 3 or higher lets its owner toggle eternal winter. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Below grade 3 a snowball falls through to default item handling.
        if (stack.is(Items.SNOWBALL) && state.getValue(GRADE) >= 3) {
            if (level instanceof ServerLevel server && level.getBlockEntity(pos) instanceof WorkshopCoreBlockEntity core) {
                // An unowned core refuses the toggle too.
                if (core.owner() == null || !core.owner().equals(player.getUUID())) {
                    player.displayClientMessage(Component.translatable("fate_tensura_addon.workshop.not_yours")
                            .withStyle(ChatFormatting.RED), true);
                } else {
                    boolean on = Workshops.toggleWinter(server, pos);
                    WorkshopShells.syncAll(server.getServer());
                    // Both sound and pitch signal the new state: a low powder-snow sound when
                    // winter turns on, a higher snow-break sound when it turns off.
                    level.playSound(null, pos, on
                            ? SoundEvents.POWDER_SNOW_PLACE
                            : SoundEvents.SNOW_BREAK,
                            SoundSource.BLOCKS, 1.2f, on ? 0.6f : 1.2f);
                    player.displayClientMessage(Component.translatable(on
                            ? "fate_tensura_addon.workshop.winter_on"
                            : "fate_tensura_addon.workshop.winter_off")
                            .withStyle(on ? ChatFormatting.AQUA : ChatFormatting.GRAY), true);
                }
                // CONSUME on the server whether or not the player was allowed to toggle.
                return ItemInteractionResult.CONSUME;
            }
            // Reached on the client, or when no core block entity is present; the snowball use
            // still counts as handled.
            return ItemInteractionResult.SUCCESS;
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    /** On the client, toggles the blueprint preview unless sneaking. On the
     * server, the owner cycles the theme when sneaking and checks the
     * workshop otherwise. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide()) {
            // Sneaking skips the preview on the client, leaving the server to cycle the theme.
            if (player.isShiftKeyDown()) return InteractionResult.SUCCESS;
            // The preview shows the next grade, capped at 4: grade 2 previews 3, and grade 4
            // previews 4.
            WorkshopPreviewRenderer.toggle(pos, state.getValue(FACING),
                    Math.min(4, state.getValue(GRADE) + 1));
            return InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(pos) instanceof WorkshopCoreBlockEntity core
                && player instanceof ServerPlayer serverPlayer) {
            // Unlike the snowball toggle, an unowned core lets anyone check it or cycle its theme.
            if (core.owner() != null && !core.owner().equals(player.getUUID()))
                player.displayClientMessage(Component.translatable("fate_tensura_addon.workshop.not_yours")
                        .withStyle(ChatFormatting.RED), true);
            else if (player.isShiftKeyDown()) core.cycleTheme(serverPlayer);
            else core.check((ServerLevel) level, serverPlayer);
        }
        // Returned even when no core block entity is found.
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Runs only when the block itself changes, not on facing or grade state changes; the
        // recorded interior always comes from the grade 2 blueprint at this position.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server
                && level.getBlockEntity(pos) instanceof WorkshopCoreBlockEntity core
                && core.owner() != null) {
            // Breaking an owned core records the workshop at grade 0.
            Workshops.set(server, pos, state.getValue(FACING), core.owner(), 0,
                    WorkshopBlueprint.forGrade(2).interior(pos));
        }
        // Runs after the record is written, because the super call removes the block entity that
        // was just read.
        super.onRemove(state, level, pos, newState, moved);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WorkshopCoreBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client, so serverTick only ever sees server levels.
        if (level.isClientSide) return null;
        // The helper returns null unless the requested type is the workshop core block entity
        // type.
        return createTickerHelper(type, MagusBlocks.WORKSHOP_CORE_BE.get(),
                (l, p, s, be) -> WorkshopCoreBlockEntity.serverTick(l, p, s, be));
    }
}
