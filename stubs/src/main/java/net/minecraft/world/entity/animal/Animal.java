// Stand-in for the host class net.minecraft.world.entity.animal.Animal: only the members this project calls.
package net.minecraft.world.entity.animal;

public abstract class Animal extends net.minecraft.world.entity.AgeableMob {
}
