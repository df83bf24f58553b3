// Stand-in for the host class net.minecraft.world.item.TieredItem: only the members this project calls.
package net.minecraft.world.item;

public class TieredItem extends Item {
}
