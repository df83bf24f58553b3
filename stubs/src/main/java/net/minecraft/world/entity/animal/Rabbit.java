// Stand-in for the host class net.minecraft.world.entity.animal.Rabbit: only the members this project calls.
package net.minecraft.world.entity.animal;

public class Rabbit extends Animal {
}
