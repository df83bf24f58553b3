// Stand-in for Minecraft's PathComputationType: what kind of mover a pathfinding check is for.
package net.minecraft.world.level.pathfinder;

public enum PathComputationType {
    LAND, WATER, AIR
}
