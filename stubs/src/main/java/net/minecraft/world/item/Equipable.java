// Stand-in for the host class net.minecraft.world.item.Equipable: only the members this project calls.
package net.minecraft.world.item;

public interface Equipable {
}
