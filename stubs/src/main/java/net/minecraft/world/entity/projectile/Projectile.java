// Stand-in for the host class net.minecraft.world.entity.projectile.Projectile: only the members this project calls.
package net.minecraft.world.entity.projectile;

public abstract class Projectile extends net.minecraft.world.entity.Entity implements net.minecraft.world.entity.TraceableEntity {
}
