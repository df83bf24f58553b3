// Stand-in for the host class net.minecraft.world.entity.animal.horse.AbstractHorse: only the members this project calls.
package net.minecraft.world.entity.animal.horse;

public abstract class AbstractHorse extends net.minecraft.world.entity.animal.Animal {
}
