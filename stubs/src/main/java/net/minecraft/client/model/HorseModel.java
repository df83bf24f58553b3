// Stand-in for the host class net.minecraft.client.model.HorseModel: only the members this project calls.
package net.minecraft.client.model;

public class HorseModel<T extends net.minecraft.world.entity.animal.horse.AbstractHorse> extends EntityModel<T> {
}
