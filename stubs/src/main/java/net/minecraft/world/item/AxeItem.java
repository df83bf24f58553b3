// Stand-in for the host class net.minecraft.world.item.AxeItem: only the members this project calls.
package net.minecraft.world.item;

public class AxeItem extends DiggerItem {
}
