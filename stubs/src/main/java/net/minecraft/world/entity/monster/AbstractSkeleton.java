// Stand-in for the host class net.minecraft.world.entity.monster.AbstractSkeleton: only the members this project calls.
package net.minecraft.world.entity.monster;

public abstract class AbstractSkeleton extends Monster implements RangedAttackMob {
}
