// Stand-in for the host class net.minecraft.world.entity.monster.AbstractIllager: only the members this project calls.
package net.minecraft.world.entity.monster;

public abstract class AbstractIllager extends Monster {
}
