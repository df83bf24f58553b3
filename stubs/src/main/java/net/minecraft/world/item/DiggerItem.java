// Stand-in for the host class net.minecraft.world.item.DiggerItem: only the members this project calls.
package net.minecraft.world.item;

public class DiggerItem extends TieredItem {
}
