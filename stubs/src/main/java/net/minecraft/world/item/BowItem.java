// Stand-in for the host class net.minecraft.world.item.BowItem: only the members this project calls.
package net.minecraft.world.item;

public class BowItem extends ProjectileWeaponItem {
}
