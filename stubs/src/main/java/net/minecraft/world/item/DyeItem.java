// Stand-in for the host class net.minecraft.world.item.DyeItem: only the members this project calls.
package net.minecraft.world.item;

public class DyeItem extends Item {
}
