// Stand-in for the host class net.minecraft.world.inventory.CraftingContainer: only the members this project calls.
package net.minecraft.world.inventory;

public interface CraftingContainer extends net.minecraft.world.Container {
}
