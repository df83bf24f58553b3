// Stand-in for Minecraft's NodeEvaluator: says what each block space is to the mob being pathed, where it may step next, and what it may pass.
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public abstract class NodeEvaluator {
    private static final int[][] STEPS = {
            {1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1},
            {1, 1, 0}, {-1, 1, 0}, {0, 1, 1}, {0, 1, -1},
            {1, -1, 0}, {-1, -1, 0}, {0, -1, 1}, {0, -1, -1},
            {0, 1, 0}, {0, -1, 0}};

    protected boolean canPassDoors;
    protected boolean canOpenDoors;
    protected boolean canFloat;

    public abstract PathType getPathType(PathfindingContext context, int x, int y, int z);

    /** The spaces one step from the given one: the six beside, above and below it and the eight up or down a side. */
    protected List<BlockPos> getNeighbors(PathfindingContext context, BlockPos at) {
        List<BlockPos> out = new ArrayList<>();
        for (int[] step : STEPS) out.add(at.offset(step[0], step[1], step[2]));
        return out;
    }

    public void setCanPassDoors(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }
}
