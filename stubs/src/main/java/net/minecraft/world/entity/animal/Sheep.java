// Stand-in for the host class net.minecraft.world.entity.animal.Sheep: only the members this project calls.
package net.minecraft.world.entity.animal;

public class Sheep extends Animal {
}
