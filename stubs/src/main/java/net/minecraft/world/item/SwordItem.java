// Stand-in for the host class net.minecraft.world.item.SwordItem: only the members this project calls.
package net.minecraft.world.item;

public class SwordItem extends TieredItem {
}
