// Stand-in for the host class net.minecraft.world.level.pathfinder.PathFinder: only the members this project calls.
package net.minecraft.world.level.pathfinder;

public class PathFinder {
}
