// Stand-in for Minecraft's PathNavigation: finds a path for a mob and steers its move control along it.
package net.minecraft.world.entity.ai.navigation;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.PathfindingContext;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;
    protected NodeEvaluator nodeEvaluator;
    private final PathFinder pathFinder;
    private float maxVisitedNodesMultiplier = 1.0F;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
        this.pathFinder = createPathFinder(Mth.floor(mob.getAttributeBaseValue(Attributes.FOLLOW_RANGE) * 16.0));
    }

    protected abstract PathFinder createPathFinder(int maxVisitedNodes);

    public NodeEvaluator getNodeEvaluator() {
        return nodeEvaluator;
    }

    public void setCanFloat(boolean canFloat) {
        nodeEvaluator.setCanFloat(canFloat);
    }

    public void setMaxVisitedNodesMultiplier(float multiplier) {
        this.maxVisitedNodesMultiplier = multiplier;
    }

    // ---- making paths ----

    public Path createPath(double x, double y, double z, int accuracy) {
        return createPath(BlockPos.containing(x, y, z), accuracy);
    }

    public Path createPath(BlockPos pos, int accuracy) {
        return createPath(Set.of(pos), 8, false, accuracy);
    }

    public Path createPath(Entity entity, int accuracy) {
        return createPath(Set.of(entity.blockPosition()), 16, true, accuracy);
    }

    protected Path createPath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy) {
        return createPath(targets, regionOffset, offsetUpward, accuracy, (float) mob.getAttributeValue(Attributes.FOLLOW_RANGE));
    }

    /** A path to the nearest target within the range (plus the region offset), or null when there is nothing to search. */
    protected Path createPath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy, float searchRange) {
        // Unlike Minecraft, this stub does not refuse a mob below the world's minimum build height
        // and never reuses the current path when it already leads to a target.
        if (targets.isEmpty() || !canUpdatePath()) return null;
        PathfindingContext context = new PathfindingContext(level, mob);
        // This stub adds the region offset to the search range; Minecraft uses the offset only to
        // size the region searched around the mob.
        return pathFinder.findPath(context, mob, targets, searchRange + regionOffset, accuracy, maxVisitedNodesMultiplier);
    }

    protected boolean canUpdatePath() {
        return mob.isAlive() && !mob.isPassenger();
    }

    // ---- following paths ----

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(x, y, z, 1), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(createPath(entity, 1), speed);
    }

    /** Follows the path at the speed; false (and stopped) for a null or already finished path. */
    public boolean moveTo(Path path, double speed) {
        if (path == null || path.isDone() && path.getNodeCount() == 0) {
            this.path = null;
            return false;
        }
        this.path = path;
        this.speedModifier = speed;
        if (path.getNodeCount() > 1 && path.getNodePos(0).equals(mob.blockPosition())) path.setNextNodeIndex(1);
        return !path.isDone();
    }

    public Path getPath() {
        return path;
    }

    public boolean isDone() {
        return path == null || path.isDone();
    }

    public void stop() {
        this.path = null;
    }

    /**
     * This stub lacks Minecraft's stuck detection, so a mob that stops making progress keeps its
     * path.
     */
    public void tick() {
        if (isDone()) return;
        double reach = mob.getBbWidth() > 0.75F ? mob.getBbWidth() / 2.0F : 0.75F - mob.getBbWidth() / 2.0F;
        BlockPos next = path.getNextNodePos();
        double dx = next.getX() + 0.5 - mob.getX();
        double dz = next.getZ() + 0.5 - mob.getZ();
        if (Math.abs(dx) < reach && Math.abs(dz) < reach && Math.abs(next.getY() - mob.getY()) < 1.0) {
            path.advance();
            if (isDone()) return;
            next = path.getNextNodePos();
        }
        mob.getMoveControl().setWantedPosition(next.getX() + 0.5, next.getY(), next.getZ() + 0.5, speedModifier);
    }
}
