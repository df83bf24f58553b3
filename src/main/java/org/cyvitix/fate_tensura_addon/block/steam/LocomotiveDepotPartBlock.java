/*
 * A depot body block that draws no model and leaves neighbouring faces unshaded, and acts only as
 * a proxy for the depot's core block. Each use, with or without an item, first finds the owning
 * core with the static core scan and then hands the call to the core's block state with the hit
 * moved onto the core's position. Removing a part destroys the core as well. A part with no core
 * nearby ignores clicks and removes quietly.
 */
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
 * Invisible body part of the depot multiblock. Every interaction forwards to the
 * core block.
 */
public class LocomotiveDepotPartBlock extends Block {

    public LocomotiveDepotPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    /**
     * Full shade brightness keeps this invisible block from darkening the ambient-occlusion
     * shading of the blocks next to it.
     */
    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0f;
    }

    /** The core this part belongs to, found by scanning the area around it. */
    @Nullable
    public static BlockPos core(BlockGetter level, BlockPos part) {
        // The box is 4 blocks out in x and z, and from 2 blocks below up to the part's own level:
        // 9 × 3 × 9 = 243 positions. A core farther away or above the part is never found. The
        // first core whose parts list contains this position wins.
        int r = 4;
        for (BlockPos p : BlockPos.betweenClosed(part.offset(-r, -2, -r), part.offset(r, 0, r))) {
            BlockState state = level.getBlockState(p);
            if (state.is(Fate_tensura_addon.LOCOMOTIVE_DEPOT.get())
                    && LocomotiveDepotBlock.parts(p, state.getValue(LocomotiveDepotBlock.FACING))
                    .contains(part)) {
                // betweenClosed hands out one mutable position that it keeps changing, so a fixed
                // copy must be returned.
                return p.immutable();
            }
        }
        return null;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand,
                                              BlockHitResult hit) {
        BlockPos core = core(level, pos);
        if (core == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The hit is moved onto the core so the core's handler sees its own position, not the
        // part's.
        BlockHitResult toCore = hit.withPosition(core);
        return level.getBlockState(core).useItemOn(stack, level, player, hand, toCore);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        BlockPos core = core(level, pos);
        if (core == null) return InteractionResult.PASS;
        return level.getBlockState(core).useWithoutItem(level, player, hit.withPosition(core));
    }

    /** Breaking any part takes the whole depot down with it. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState,
                            boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        // Runs only on the server, and only when the block is really replaced. A state change
        // within the same block keeps the depot.
        if (level.isClientSide || state.is(newState.getBlock())) return;
        BlockPos core = core(level, pos);
        // Passing true makes the core drop as if it were broken normally.
        if (core != null) level.destroyBlock(core, true);
    }
}
