// Stand-in for the host class net.minecraft.world.entity.projectile.WitherSkull: only the members this project calls.
package net.minecraft.world.entity.projectile;

public class WitherSkull extends Projectile {
}
