/*
 * A decorative block whose outline is four centred square tiers narrowing upward, and which
 * pathfinding never treats as passable.
 */
package org.cyvitix.fate_tensura_addon.magus.workshop;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The workshop spire's crown — a decorative stepped block. */
public class SpireFinialBlock extends Block {
    /**
     * Units are sixteenths of a block: a 14-wide base up to 4, then 10 wide up to 8, 6 wide up to
     * 12, and a 3-wide post to the top.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(1, 0, 1, 15, 4, 15),
            Block.box(3, 4, 3, 13, 8, 13),
            Block.box(5, 8, 5, 11, 12, 11),
            Block.box(6.5, 12, 6.5, 9.5, 16, 9.5));

    public SpireFinialBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Returning false for every computation type makes pathfinding always treat this block as
        // blocked.
        return false;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same stepped shape is returned for every state and context.
        return SHAPE;
    }
}
