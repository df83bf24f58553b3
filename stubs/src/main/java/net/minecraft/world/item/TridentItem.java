// Stand-in for the host class net.minecraft.world.item.TridentItem: only the members this project calls.
package net.minecraft.world.item;

public class TridentItem extends Item {
}
