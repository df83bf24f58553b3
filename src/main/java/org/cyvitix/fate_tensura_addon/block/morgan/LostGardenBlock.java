package org.cyvitix.fate_tensura_addon.block.morgan;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.cyvitix.fate_tensura_addon.morgan.LostGardens;

/**
 * The bell left where a victim of the Garden of Lost Will fell asleep. It stands until the dream
 * ends; breaking it first wakes the sleeper at once, back where they were taken from
 * ({@link LostGardens#broken}).
 */
public class LostGardenBlock extends Block {

    /** A bell-sized crystal on the floor of the cell. */
    private static final VoxelShape SHAPE = box(3, 0, 3, 13, 14, 13);

    public LostGardenBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // The dream itself clears its bell before waking the victim, so this only acts on a bell
        // broken while the dream still runs.
        if (!newState.is(this) && level instanceof ServerLevel server) {
            LostGardens.get(server.getServer()).broken(server, pos);
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
