// Stand-in for the host class net.minecraft.world.entity.Mob: only the members this project calls.
package net.minecraft.world.entity;

public abstract class Mob extends LivingEntity {
}
