// Stand-in for Minecraft's FlyNodeEvaluator: any open space is a node for a flying mob, no floor needed.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;

public class FlyNodeEvaluator extends NodeEvaluator {
    /** Blocked where feet or head meet a solid block, water in water, else open air. */
    @Override
    public PathType getPathType(PathfindingContext context, int x, int y, int z) {
        BlockPos feet = new BlockPos(x, y, z);
        if (context.getBlockState(feet).blocksMotion() || context.getBlockState(feet.above()).blocksMotion()) {
            return PathType.BLOCKED;
        }
        return context.level().getFluidState(feet).is(FluidTags.WATER) ? PathType.WATER : PathType.OPEN;
    }
}
