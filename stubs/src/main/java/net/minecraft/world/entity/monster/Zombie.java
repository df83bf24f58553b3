// Stand-in for the host class net.minecraft.world.entity.monster.Zombie: only the members this project calls.
package net.minecraft.world.entity.monster;

public class Zombie extends Monster {
}
