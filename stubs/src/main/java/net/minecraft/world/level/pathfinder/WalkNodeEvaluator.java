// Stand-in for the host class net.minecraft.world.level.pathfinder.WalkNodeEvaluator: only the members this project calls.
package net.minecraft.world.level.pathfinder;

public class WalkNodeEvaluator {
}
