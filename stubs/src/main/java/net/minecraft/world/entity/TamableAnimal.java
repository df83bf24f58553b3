// Stand-in for the host class net.minecraft.world.entity.TamableAnimal: only the members this project calls.
package net.minecraft.world.entity;

public abstract class TamableAnimal extends net.minecraft.world.entity.animal.Animal implements OwnableEntity {
}
