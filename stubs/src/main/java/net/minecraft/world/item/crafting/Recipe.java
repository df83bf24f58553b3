// Stand-in for Minecraft's Recipe: what a recipe takes, what it makes, and which kind it is.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);

    ItemStack getResultItem(HolderLookup.Provider registries);

    RecipeType<?> getType();

    /** A recipe made in code rather than from data (map cloning, say); such recipes are not listed. */
    default boolean isSpecial() {
        return false;
    }

    default NonNullList<Ingredient> getIngredients() {
        return NonNullList.withSize(0, Ingredient.EMPTY);
    }
}
