// Stand-in for the host class net.minecraft.world.item.SpawnEggItem: only the members this project calls.
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
}
