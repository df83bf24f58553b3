// Stand-in for the host class net.minecraft.world.entity.monster.Witch: only the members this project calls.
package net.minecraft.world.entity.monster;

public class Witch extends Monster implements RangedAttackMob {
}
