// Stand-in for the host class net.minecraft.world.item.ShieldItem: only the members this project calls.
package net.minecraft.world.item;

public class ShieldItem extends Item implements Equipable {
}
