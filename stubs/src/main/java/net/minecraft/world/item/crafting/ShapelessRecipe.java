// Stand-in for Minecraft's ShapelessRecipe: ingredients in any cells of the crafting grid make the result.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    /**
     * Takes a plain list of ingredients and no group or category, unlike Minecraft's constructor,
     * which takes those and a NonNullList.
     */
    public ShapelessRecipe(List<Ingredient> ingredients, ItemStack result) {
        this.ingredients = NonNullList.withSize(ingredients.size(), Ingredient.EMPTY);
        for (int i = 0; i < ingredients.size(); i++) this.ingredients.set(i, ingredients.get(i));
        this.result = result;
    }

    /** The grid's non-empty stacks pair off one to one with the ingredients, in any order. */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemStack stack : input.items()) if (!stack.isEmpty()) stacks.add(stack);
        return stacks.size() == ingredients.size() && pair(stacks, 0, new boolean[stacks.size()]);
    }

    private boolean pair(List<ItemStack> stacks, int ingredient, boolean[] used) {
        if (ingredient == ingredients.size()) return true;
        for (int i = 0; i < stacks.size(); i++) {
            if (used[i] || !ingredients.get(ingredient).test(stacks.get(i))) continue;
            used[i] = true;
            if (pair(stacks, ingredient + 1, used)) return true;
            used[i] = false;
        }
        return false;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }
}
