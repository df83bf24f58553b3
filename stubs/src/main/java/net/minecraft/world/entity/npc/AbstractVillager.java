// Stand-in for the host class net.minecraft.world.entity.npc.AbstractVillager: only the members this project calls.
package net.minecraft.world.entity.npc;

public abstract class AbstractVillager extends net.minecraft.world.entity.AgeableMob {
}
