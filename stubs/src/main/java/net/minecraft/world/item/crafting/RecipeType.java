// Stand-in for the host class net.minecraft.world.item.crafting.RecipeType: only the members this project calls.
package net.minecraft.world.item.crafting;

public class RecipeType<T> {
}
