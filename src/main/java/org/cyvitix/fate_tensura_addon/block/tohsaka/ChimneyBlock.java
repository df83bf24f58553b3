package org.cyvitix.fate_tensura_addon.block.tohsaka;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One block of a chimney stack. The top of a stack that stands on a lit {@link FireplaceBlock}
 * breathes out smoke.
 */
public class ChimneyBlock extends Block {

    /** How far down a stack is followed to find its hearth. */
    private static final int MAX_STACK = 24;

    public ChimneyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Only the topmost block of the stack smokes, and only into open air.
        if (!level.getBlockState(pos.above()).isAir()) return;
        if (!litBelow(level, pos)) return;
        level.addAlwaysVisibleParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.3, pos.getY() + 1.0,
                pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.3, 0.0, 0.07, 0.0);
    }

    /** Whether the chimney blocks below this one end on a burning hearth. */
    private static boolean litBelow(Level level, BlockPos top) {
        BlockPos.MutableBlockPos at = top.mutable();
        for (int i = 0; i < MAX_STACK; i++) {
            at.move(0, -1, 0);
            BlockState below = level.getBlockState(at);
            if (below.getBlock() instanceof ChimneyBlock) continue;
            return below.getBlock() instanceof FireplaceBlock && below.getValue(FireplaceBlock.LIT);
        }
        return false;
    }
}
