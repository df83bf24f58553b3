// Stand-in for the host class net.minecraft.world.item.crafting.CraftingRecipe: only the members this project calls.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<net.minecraft.world.item.crafting.SingleRecipeInput> {
}
