// Stand-in for the host class net.minecraft.world.entity.LivingEntity: only the members this project calls.
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
}
