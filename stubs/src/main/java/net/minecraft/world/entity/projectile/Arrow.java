// Stand-in for the host class net.minecraft.world.entity.projectile.Arrow: only the members this project calls.
package net.minecraft.world.entity.projectile;

public class Arrow extends AbstractArrow {
}
