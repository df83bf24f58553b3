// Stand-in for the host class net.minecraft.world.entity.AgeableMob: only the members this project calls.
package net.minecraft.world.entity;

public abstract class AgeableMob extends PathfinderMob {
}
