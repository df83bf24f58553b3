// Stand-in for the host class net.minecraft.world.entity.monster.Monster: only the members this project calls.
package net.minecraft.world.entity.monster;

public abstract class Monster extends net.minecraft.world.entity.PathfinderMob implements Enemy {
}
