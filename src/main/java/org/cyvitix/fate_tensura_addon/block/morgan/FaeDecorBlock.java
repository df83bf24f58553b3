/*
 * Decorative block whose outline, and by default its collision, is one shape fixed at
 * construction.
 */
package org.cyvitix.fate_tensura_addon.block.morgan;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Plain block with a fixed, caller-supplied shape. */
public class FaeDecorBlock extends Block {
    private final VoxelShape shape;

    public FaeDecorBlock(BlockBehaviour.Properties props, VoxelShape shape) {
        super(props);
        this.shape = shape;
    }

    /**
     * Ignores state, position and context, so every placed copy has the same shape whatever its
     * state or who is looking.
     */
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return shape;
    }
}
