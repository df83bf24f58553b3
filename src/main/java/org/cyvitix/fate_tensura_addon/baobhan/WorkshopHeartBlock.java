/*
 * Claims a Baobhan workshop for whoever places this block and drives its boudoir. Server-side
 * placement by a player checks the placer's race and any workshop they already own, and destroys
 * the block on either refusal. Otherwise it records the position with BaobhanWorkshop and starts
 * BoudoirBuilder with the block's facing. Using it empty-handed either restarts the builder or
 * shows info, and removal clears the workshop entry at its position.
 */
package org.cyvitix.fate_tensura_addon.baobhan;

import com.mojang.serialization.MapCodec;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.cyvitix.fate_tensura_addon.race.servant.baobhan.BaobhanRace;
import org.jetbrains.annotations.Nullable;

/**
 * Heart of a Baobhan workshop. The boudoir around it is built by {@link BoudoirBuilder}.
 *
 * <ul>
 *   <li>place → this becomes the placer's workshop (one per player, Baobhan only)</li>
 *   <li>shift + right-click → restart building the boudoir</li>
 *   <li>right-click → workshop info</li>
 * </ul>
 */
public class WorkshopHeartBlock extends HorizontalDirectionalBlock {

    /**
     * Codec required by the block base class; it builds the block from its properties alone.
     */
    public static final MapCodec<WorkshopHeartBlock> CODEC = simpleCodec(WorkshopHeartBlock::new);

    public WorkshopHeartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the default; getStateForPlacement sets the real facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be registered here or setting it in the constructor and at placement would
        // fail.
        builder.add(FACING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Face the placer.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // A placement on the client or by a non-player leaves the block standing with no workshop
        // recorded.
        if (!(level instanceof ServerLevel server) || !(placer instanceof Player player)) {
            return;
        }
        if (!BaobhanRace.isBaobhan(player)) {
            player.displayClientMessage(
                    Component.translatable("fate_tensura_addon.baobhan.workshop.not_her")
                            .withStyle(ChatFormatting.RED), true);
            // The block drops as an item unless the player has instabuild, so a survival player
            // gets it back.
            level.destroyBlock(pos, !player.getAbilities().instabuild);
            return;
        }
        // One workshop per player: an existing entry anywhere refuses this placement and reports
        // the old heart's coordinates.
        BaobhanWorkshop.Entry old = BaobhanWorkshop.of(server.getServer(), player.getUUID());
        if (old != null) {
            player.displayClientMessage(
                    Component.translatable("fate_tensura_addon.baobhan.workshop.one_only",
                            old.heart().getX(), old.heart().getY(), old.heart().getZ())
                            .withStyle(ChatFormatting.RED), false);
            level.destroyBlock(pos, !player.getAbilities().instabuild);
            return;
        }
        // The entry is recorded before the builder starts, using the facing chosen at placement.
        BaobhanWorkshop.set(server, player.getUUID(), pos);
        BoudoirBuilder.start(server, pos, state.getValue(FACING));
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.0f, 0.6f);
        player.displayClientMessage(
                Component.translatable("fate_tensura_addon.baobhan.workshop.made", 12)
                        .withStyle(ChatFormatting.LIGHT_PURPLE), false);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // A sneaking restart needs the stored heart to match both this position and this
        // dimension's id string; any other case falls through to the info message.
        if (level instanceof ServerLevel server && player.isShiftKeyDown()) {
            BaobhanWorkshop.Entry mine = BaobhanWorkshop.of(server.getServer(), player.getUUID());
            if (mine != null && mine.heart().equals(pos)
                    && mine.dimension().equals(level.dimension().location().toString())) {
                BoudoirBuilder.start(server, pos, state.getValue(FACING));
                player.displayClientMessage(
                        Component.translatable("fate_tensura_addon.baobhan.workshop.mending")
                                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
                // CONSUME returns here, so the info message below is not also shown.
                return InteractionResult.CONSUME;
            }
        }
        if (level instanceof ServerLevel server) {
            BaobhanWorkshop.Entry mine = BaobhanWorkshop.of(server.getServer(), player.getUUID());
            // The ownership test matches the one above. Owners and non-owners alike get the
            // player's fate_bs_trophy_luck persistent integer as the argument, which is 0 if
            // unset.
            boolean hers = mine != null && mine.heart().equals(pos)
                    && mine.dimension().equals(level.dimension().location().toString());
            player.displayClientMessage(
                    Component.translatable(hers ? "fate_tensura_addon.baobhan.workshop.info"
                                    : "fate_tensura_addon.baobhan.workshop.not_yours",
                                    player.getPersistentData().getInt("fate_bs_trophy_luck"))
                            .withStyle(hers ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY),
                    true);
        }
        // The client gets SUCCESS and the server CONSUME, per sidedSuccess.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only replacement by a different block clears the workshop; a state change on the same
        // block, such as a new FACING, keeps it.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server) {
            BaobhanWorkshop.removeAt(server, pos);
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
