// Stand-in for the host class net.minecraft.world.entity.projectile.AbstractArrow: only the members this project calls.
package net.minecraft.world.entity.projectile;

public abstract class AbstractArrow extends Projectile {
    public static class Pickup {
    }
}
