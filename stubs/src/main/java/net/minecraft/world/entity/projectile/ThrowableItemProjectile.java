// Stand-in for the host class net.minecraft.world.entity.projectile.ThrowableItemProjectile: only the members this project calls.
package net.minecraft.world.entity.projectile;

public abstract class ThrowableItemProjectile extends Projectile implements ItemSupplier {
}
