// Stand-in for Tensura's SwimmableGroundNavigation: ground navigation that also paths through water.
package io.github.manasmods.tensura.entity.ai.navigator;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.PathFinder;

public class SwimmableGroundNavigation extends GroundPathNavigation {
    public SwimmableGroundNavigation(Mob mob, Level level) {
        super(mob, level);
        setCanFloat(true);
    }

    /** A path finder over the given node evaluator. */
    protected PathFinder createSmoothPathFinder(NodeEvaluator evaluator, int maxVisitedNodes) {
        return new PathFinder(evaluator, maxVisitedNodes);
    }
}
