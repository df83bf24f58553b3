// Stand-in for the host class net.minecraft.world.entity.boss.enderdragon.EnderDragon: only the members this project calls.
package net.minecraft.world.entity.boss.enderdragon;

public class EnderDragon extends net.minecraft.world.entity.Mob implements net.minecraft.world.entity.monster.Enemy {
}
