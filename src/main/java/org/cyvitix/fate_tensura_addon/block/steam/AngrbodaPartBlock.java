package org.cyvitix.fate_tensura_addon.block.steam;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.jetbrains.annotations.Nullable;

/**
 * Invisible body part of the Angrboda engine. Every interaction, and item handling through the
 * block capability, forwards to the core block.
 */
public class AngrbodaPartBlock extends Block {

    public AngrbodaPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        // Full brightness, so the invisible part casts no shading on its neighbours.
        return 1.0F;
    }

    /** The core this part belongs to, found by scanning the area around it. */
    @Nullable
    public static BlockPos core(BlockGetter level, BlockPos part) {
        int r = AngrbodaBlock.RADIUS;
        // The core lies at most 2 blocks away along x and z and up to 2 blocks below: a 5 × 3 × 5
        // box of 75 positions. The first core whose part list contains this position wins.
        for (BlockPos p : BlockPos.betweenClosed(part.offset(-r, -(AngrbodaBlock.HEIGHT - 1), -r),
                part.offset(r, 0, r))) {
            if (level.getBlockState(p).is(Fate_tensura_addon.STEAM_ENGINE_ANGRBODA.get())
                    && AngrbodaBlock.parts(p).contains(part)) {
                // betweenClosed reuses one mutable position, so the match must be copied.
                return p.immutable();
            }
        }
        // Null means no core owns this part, and callers then pass the interaction on.
        return null;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand,
                                              BlockHitResult hit) {
        BlockPos core = core(level, pos);
        if (core == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The hit is moved onto the core so the core handles it as if clicked directly.
        return level.getBlockState(core).useItemOn(stack, level, player, hand, hit.withPosition(core));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        BlockPos core = core(level, pos);
        if (core == null) return InteractionResult.PASS;
        return level.getBlockState(core).useWithoutItem(level, player, hit.withPosition(core));
    }

    /** Breaking any part takes the whole engine down with it. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState,
                            boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        // A state change that keeps the same block is not a removal, and the client never tears
        // down the engine itself.
        if (level.isClientSide || state.is(newState.getBlock())) return;
        BlockPos core = core(level, pos);
        if (core != null) level.destroyBlock(core, true);
    }
}
