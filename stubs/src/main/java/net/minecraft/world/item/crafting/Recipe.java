// Stand-in for the host class net.minecraft.world.item.crafting.Recipe: only the members this project calls.
package net.minecraft.world.item.crafting;

public interface Recipe<T> {
}
