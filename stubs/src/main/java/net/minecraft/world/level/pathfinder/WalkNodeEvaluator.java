// Stand-in for Minecraft's WalkNodeEvaluator: a walker stands where feet and head are free above a solid floor, or in water.
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;

public class WalkNodeEvaluator extends NodeEvaluator {
    /** How far a walker steps down off a ledge. */
    private static final int MAX_DROP = 3;

    /** Blocked where feet or head meet a solid block; water in water; walkable on a solid floor; else open air. */
    @Override
    public PathType getPathType(PathfindingContext context, int x, int y, int z) {
        BlockPos feet = new BlockPos(x, y, z);
        if (context.getBlockState(feet).blocksMotion() || context.getBlockState(feet.above()).blocksMotion()) {
            return PathType.BLOCKED;
        }
        if (context.level().getFluidState(feet).is(FluidTags.WATER)) return PathType.WATER;
        return context.getBlockState(feet.below()).blocksMotion() ? PathType.WALKABLE : PathType.OPEN;
    }

    /**
     * The four spaces beside, each where the walker ends up: level, one up (a jump, with room
     * overhead) when the side is blocked, or down to the first floor within three blocks when the
     * side is open air.
     */
    @Override
    protected List<BlockPos> getNeighbors(PathfindingContext context, BlockPos at) {
        List<BlockPos> out = new ArrayList<>();
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos next = at.relative(side);
            PathType type = getPathType(context, next.getX(), next.getY(), next.getZ());
            if (type == PathType.BLOCKED) {
                BlockPos up = next.above();
                if (!context.getBlockState(at.above(2)).blocksMotion() && stands(context, up)) out.add(up);
            } else if (type == PathType.OPEN) {
                for (int drop = 1; drop <= MAX_DROP; drop++) {
                    BlockPos down = next.below(drop);
                    PathType below = getPathType(context, down.getX(), down.getY(), down.getZ());
                    if (below == PathType.BLOCKED) break;
                    if (below != PathType.OPEN) {
                        out.add(down);
                        break;
                    }
                }
            } else {
                out.add(next);
            }
        }
        return out;
    }

    private boolean stands(PathfindingContext context, BlockPos pos) {
        PathType type = getPathType(context, pos.getX(), pos.getY(), pos.getZ());
        return type != PathType.BLOCKED && type != PathType.OPEN;
    }
}
