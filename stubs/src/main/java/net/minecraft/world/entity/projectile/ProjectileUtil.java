// Stand-in for the host class net.minecraft.world.entity.projectile.ProjectileUtil: only the members this project calls.
package net.minecraft.world.entity.projectile;

public class ProjectileUtil {
}
