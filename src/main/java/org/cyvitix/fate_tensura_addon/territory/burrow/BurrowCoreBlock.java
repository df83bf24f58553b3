package org.cyvitix.fate_tensura_addon.territory.burrow;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Every burrow's heart: the Shrine Core. Using it shows the burrow's mana pool; the owner
 * also gets the Kingdom screen when available. Removing the block tells the burrow its core is gone.
 */
public class BurrowCoreBlock extends Block {
	/**
	 * Fourteen pixels wide and deep, one pixel in from each side, and full block height.
	 */
	private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 16, 15);

	public BurrowCoreBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return SHAPE;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// The client only reports success; the burrow lookup and all messages happen on the
		// server.
		if (level.isClientSide()) return InteractionResult.SUCCESS;
		// The burrow is matched by both dimension and core position. A core with no matching
		// burrow is reported as abandoned.
		Burrows.Burrow burrow = Burrows.all(level.getServer()).stream()
				.filter(b -> b.dimension.equals(Burrows.dimension(level)) && b.core().equals(pos))
				.findFirst().orElse(null);
		if (burrow == null) {
			player.displayClientMessage(Component.translatable("fate_tensura_addon.burrow.abandoned").withStyle(ChatFormatting.GRAY), true);
			return InteractionResult.CONSUME;
		}
		// Anyone using the core sees the mana it holds and its capacity.
		player.displayClientMessage(Component.translatable("fate_tensura_addon.burrow.shrine_mana", (int) burrow.mana, (int) burrow.manaCap())
				.withStyle(ChatFormatting.LIGHT_PURPLE), false);
		if (!burrow.owner.equals(player.getUUID())) {
			// Only the owner gets past this point.
			player.displayClientMessage(Component.translatable("fate_tensura_addon.burrow.not_yours").withStyle(ChatFormatting.GRAY), true);
			return InteractionResult.CONSUME;
		}
		// Kingdom.open needs a ServerPlayer. Any other player falls through to the piece count.
		if (player instanceof ServerPlayer sp && Kingdom.has(sp)) {
			Kingdom.open(sp);
		} else {
			// Without Kingdom access, show the number of pieces instead.
			player.displayClientMessage(Component.translatable("fate_tensura_addon.burrow.core_info", burrow.pieces.size())
					.withStyle(ChatFormatting.GOLD), true);
		}
		return InteractionResult.CONSUME;
	}

	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		// Only a change to a different block counts as removal, so a state change of this same
		// block keeps the burrow's core. Client levels are ignored.
		if (!state.is(newState.getBlock()) && level instanceof ServerLevel server) Burrows.coreRemoved(server, pos);
		super.onRemove(state, level, pos, newState, movedByPiston);
	}
}
