// Stand-in for the host class net.minecraft.world.item.crafting.ShapedRecipe: only the members this project calls.
package net.minecraft.world.item.crafting;

public class ShapedRecipe {
}
