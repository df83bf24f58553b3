// Stand-in for Minecraft's Path: the block positions a mob walks through, how far along it is, and whether it ends at the target.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;

public class Path {
    private final List<BlockPos> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<BlockPos> nodes, BlockPos target, boolean reached) {
        this.nodes = List.copyOf(nodes);
        this.target = target;
        this.reached = reached;
    }

    public int getNodeCount() {
        return nodes.size();
    }

    public BlockPos getNodePos(int index) {
        return nodes.get(index);
    }

    public int getNextNodeIndex() {
        return nextNodeIndex;
    }

    public void setNextNodeIndex(int index) {
        this.nextNodeIndex = index;
    }

    public void advance() {
        nextNodeIndex++;
    }

    public boolean isDone() {
        return nextNodeIndex >= nodes.size();
    }

    public BlockPos getNextNodePos() {
        return nodes.get(nextNodeIndex);
    }

    /** True when the path ends at (or within the asked accuracy of) its target. */
    public boolean canReach() {
        return reached;
    }
}
