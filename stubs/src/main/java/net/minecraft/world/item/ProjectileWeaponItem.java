// Stand-in for the host class net.minecraft.world.item.ProjectileWeaponItem: only the members this project calls.
package net.minecraft.world.item;

public abstract class ProjectileWeaponItem extends Item {
}
