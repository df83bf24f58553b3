// Stand-in for the host class net.minecraft.world.entity.projectile.ItemSupplier: only the members this project calls.
package net.minecraft.world.entity.projectile;

public interface ItemSupplier {
}
