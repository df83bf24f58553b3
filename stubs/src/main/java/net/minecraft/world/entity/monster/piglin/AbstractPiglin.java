// Stand-in for the host class net.minecraft.world.entity.monster.piglin.AbstractPiglin: only the members this project calls.
package net.minecraft.world.entity.monster.piglin;

public abstract class AbstractPiglin extends net.minecraft.world.entity.monster.Monster {
}
