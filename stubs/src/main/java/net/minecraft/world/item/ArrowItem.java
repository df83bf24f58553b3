// Stand-in for the host class net.minecraft.world.item.ArrowItem: only the members this project calls.
package net.minecraft.world.item;

public class ArrowItem extends Item {
}
