// Stand-in for the host class net.minecraft.world.item.BlockItem: only the members this project calls.
package net.minecraft.world.item;

public class BlockItem extends Item {
}
