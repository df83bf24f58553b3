// Stand-in for the host class net.minecraft.world.item.DebugStickItem: only the members this project calls.
package net.minecraft.world.item;

public class DebugStickItem extends Item {
}
