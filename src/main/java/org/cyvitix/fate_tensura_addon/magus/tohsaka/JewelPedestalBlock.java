package org.cyvitix.fate_tensura_addon.magus.tohsaka;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.cyvitix.fate_tensura_addon.registry.magus.TohsakaItems;
import org.jetbrains.annotations.Nullable;

/**
 * The pedestal a jewel is planted on to raise its barrier.
 *
 * <p>Using a gem on an empty pedestal plants one of it, owned by the planter; using the pedestal
 * with an empty hand takes the stone back. Breaking the pedestal drops the stone.
 */
public class JewelPedestalBlock extends BaseEntityBlock {

    public static final MapCodec<JewelPedestalBlock> CODEC = simpleCodec(JewelPedestalBlock::new);

    public JewelPedestalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    // -- Planting and taking --------------------------------------------------

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Anything but a gem, or a gem on an occupied pedestal, falls through to the empty-hand use.
        if (Gems.kind(stack) == null || !(level.getBlockEntity(pos) instanceof JewelPedestalBlockEntity pedestal)
                || !pedestal.stone().isEmpty()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (level.isClientSide()) {
            return ItemInteractionResult.SUCCESS;
        }
        // One stone is planted with its stored MP; a creative player keeps the held stack whole.
        ItemStack planted = stack.copyWithCount(1);
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        pedestal.set(planted, player.getUUID());
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F, 1.2F);
        return ItemInteractionResult.CONSUME;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof JewelPedestalBlockEntity pedestal) || pedestal.stone().isEmpty()) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        ItemStack stone = pedestal.take();
        // With a full inventory the stone drops at the player's feet.
        if (!player.getInventory().add(stone)) {
            player.drop(stone, false);
        }
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.BLOCKS, 0.8F, 1.4F);
        return InteractionResult.CONSUME;
    }

    // -- Removal ------------------------------------------------------------

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // The stone drops only when the pedestal itself goes, not on a state change.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof JewelPedestalBlockEntity pedestal
                && !pedestal.stone().isEmpty()) {
            Block.popResource(level, pos, pedestal.stone().copy());
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    // -- Block entity -------------------------------------------------------

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new JewelPedestalBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // The barrier cuts and drains only on the server; clients draw it from the synced stone.
        return level.isClientSide ? null
                : createTickerHelper(type, TohsakaItems.JEWEL_PEDESTAL_BE.get(), JewelPedestalBlockEntity::serverTick);
    }
}
