// Stand-in for the host class net.minecraft.world.entity.animal.Wolf: only the members this project calls.
package net.minecraft.world.entity.animal;

public class Wolf extends net.minecraft.world.entity.TamableAnimal implements net.minecraft.world.entity.NeutralMob {
}
