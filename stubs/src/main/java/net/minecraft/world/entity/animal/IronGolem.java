// Stand-in for the host class net.minecraft.world.entity.animal.IronGolem: only the members this project calls.
package net.minecraft.world.entity.animal;

public class IronGolem extends net.minecraft.world.entity.PathfinderMob implements net.minecraft.world.entity.NeutralMob {
}
