package org.cyvitix.fate_tensura_addon.block.morgan;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.morgan.InnocentGardens;
import org.jetbrains.annotations.Nullable;

/**
 * The tower at the heart of a Garden of the Innocent. The garden itself lives in
 * {@link InnocentGardens}; the block only marks it and carries the animated tower and its barrier
 * shell, drawn by its block entity.
 */
public class InnocentGardenBlock extends Block implements EntityBlock {

    public InnocentGardenBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new InnocentGardenBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // No block model; the tower is the block entity's GeckoLib model.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // However the tower goes, its garden goes with it, so no barrier outlives its block.
        if (!newState.is(this) && level instanceof ServerLevel server) {
            InnocentGardens.get(server.getServer()).remove(level.dimension(), pos);
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
