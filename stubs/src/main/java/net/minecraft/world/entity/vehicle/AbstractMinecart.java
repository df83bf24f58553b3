// Stand-in for the host class net.minecraft.world.entity.vehicle.AbstractMinecart: only the members this project calls.
package net.minecraft.world.entity.vehicle;

public abstract class AbstractMinecart extends net.minecraft.world.entity.Entity {
}
