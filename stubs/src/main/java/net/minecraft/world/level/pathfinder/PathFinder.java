// Stand-in for Minecraft's PathFinder: an A* search over the block spaces the node evaluator steps between, costed by path type and the mob's maluses.
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

public class PathFinder {
    private final NodeEvaluator nodeEvaluator;
    private final int maxVisitedNodes;

    public PathFinder(NodeEvaluator nodeEvaluator, int maxVisitedNodes) {
        this.nodeEvaluator = nodeEvaluator;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    /**
     * The cheapest path from the mob's block to within accuracy (Manhattan distance) of a target;
     * when none is found in budget, the path to the explored node closest to a target, not reaching it.
     */
    public Path findPath(PathfindingContext context, Mob mob, Set<BlockPos> targets, float maxRange, int accuracy, float searchDepthMultiplier) {
        BlockPos start = mob.blockPosition();
        Map<BlockPos, BlockPos> cameFrom = new HashMap<>();
        Map<BlockPos, Float> cost = new HashMap<>();
        PriorityQueue<Object[]> open = new PriorityQueue<>((a, b) -> Float.compare((float) a[1], (float) b[1]));
        cost.put(start, 0.0F);
        open.add(new Object[] {start, heuristic(start, targets)});
        BlockPos best = start;
        float bestDistance = heuristic(start, targets);
        int budget = (int) (maxVisitedNodes * searchDepthMultiplier);
        int visited = 0;
        while (!open.isEmpty() && visited++ < budget) {
            BlockPos at = (BlockPos) open.poll()[0];
            float distance = heuristic(at, targets);
            if (distance < bestDistance) {
                best = at;
                bestDistance = distance;
            }
            if (closestManhattan(at, targets) <= accuracy) return build(cameFrom, at, targets, true);
            for (BlockPos next : nodeEvaluator.getNeighbors(context, at)) {
                // Range here is the Manhattan distance from the start, while vanilla stops a
                // branch once the length walked along the path reaches maxRange.
                if (next.distManhattan(start) > maxRange) continue;
                float malus = mob.getPathfindingMalus(nodeEvaluator.getPathType(context, next.getX(), next.getY(), next.getZ()));
                if (malus < 0.0F) continue;
                // Each step costs 1 plus its malus here, however long the step, while vanilla
                // charges the Euclidean distance between the two nodes plus the malus.
                float nextCost = cost.get(at) + 1.0F + malus;
                Float known = cost.get(next);
                if (known == null || nextCost < known) {
                    cost.put(next, nextCost);
                    cameFrom.put(next, at);
                    open.add(new Object[] {next, nextCost + heuristic(next, targets)});
                }
            }
        }
        return build(cameFrom, best, targets, false);
    }

    private static float heuristic(BlockPos pos, Set<BlockPos> targets) {
        double best = Double.MAX_VALUE;
        for (BlockPos target : targets) best = Math.min(best, Math.sqrt(pos.distSqr(target)));
        return (float) best;
    }

    private static int closestManhattan(BlockPos pos, Set<BlockPos> targets) {
        int best = Integer.MAX_VALUE;
        for (BlockPos target : targets) best = Math.min(best, pos.distManhattan(target));
        return best;
    }

    private static Path build(Map<BlockPos, BlockPos> cameFrom, BlockPos end, Set<BlockPos> targets, boolean reached) {
        List<BlockPos> nodes = new ArrayList<>();
        for (BlockPos at = end; at != null; at = cameFrom.get(at)) nodes.add(at);
        Collections.reverse(nodes);
        BlockPos target = targets.stream().min((a, b) -> Integer.compare(a.distManhattan(end), b.distManhattan(end))).orElse(end);
        return new Path(nodes, target, reached);
    }
}
