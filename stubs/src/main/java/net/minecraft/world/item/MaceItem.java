// Stand-in for the host class net.minecraft.world.item.MaceItem: only the members this project calls.
package net.minecraft.world.item;

public class MaceItem extends Item {
}
