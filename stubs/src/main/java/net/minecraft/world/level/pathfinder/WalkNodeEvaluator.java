// Stand-in for Minecraft's WalkNodeEvaluator: blocked where feet or head meet a solid block, water in water, else walkable.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;

public class WalkNodeEvaluator extends NodeEvaluator {
    /** No floor is needed: the stand-in has no gravity, so a mob can stand anywhere open. */
    @Override
    public PathType getPathType(PathfindingContext context, int x, int y, int z) {
        BlockPos feet = new BlockPos(x, y, z);
        if (context.getBlockState(feet).blocksMotion() || context.getBlockState(feet.above()).blocksMotion()) {
            return PathType.BLOCKED;
        }
        if (context.level().getFluidState(feet).is(FluidTags.WATER)) return PathType.WATER;
        return PathType.WALKABLE;
    }
}
