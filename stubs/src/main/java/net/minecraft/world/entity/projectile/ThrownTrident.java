// Stand-in for the host class net.minecraft.world.entity.projectile.ThrownTrident: only the members this project calls.
package net.minecraft.world.entity.projectile;

public class ThrownTrident extends AbstractArrow {
}
