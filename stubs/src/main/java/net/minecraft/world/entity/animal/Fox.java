// Stand-in for the host class net.minecraft.world.entity.animal.Fox: only the members this project calls.
package net.minecraft.world.entity.animal;

public class Fox extends Animal {
}
