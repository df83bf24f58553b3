// Stand-in for the host class net.minecraft.world.entity.PathfinderMob: only the members this project calls.
package net.minecraft.world.entity;

public abstract class PathfinderMob extends Mob {
}
