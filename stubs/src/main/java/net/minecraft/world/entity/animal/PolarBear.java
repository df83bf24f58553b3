// Stand-in for the host class net.minecraft.world.entity.animal.PolarBear: only the members this project calls.
package net.minecraft.world.entity.animal;

public class PolarBear extends Animal implements net.minecraft.world.entity.NeutralMob {
}
