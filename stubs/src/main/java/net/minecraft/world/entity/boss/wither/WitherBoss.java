// Stand-in for the host class net.minecraft.world.entity.boss.wither.WitherBoss: only the members this project calls.
package net.minecraft.world.entity.boss.wither;

public class WitherBoss extends net.minecraft.world.entity.monster.Monster implements net.minecraft.world.entity.monster.RangedAttackMob {
}
