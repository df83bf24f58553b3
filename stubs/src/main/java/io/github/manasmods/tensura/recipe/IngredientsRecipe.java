// Stand-in helper shared by Tensura's bench recipes: up to five ingredients, each with an amount.
package io.github.manasmods.tensura.recipe;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeInput;

final class IngredientsRecipe {
    private IngredientsRecipe() {}

    /** Whether the input holds, for every non-empty ingredient, at least its amount of matching items. */
    static boolean covers(RecipeInput input, List<Ingredient> ingredients, List<Integer> amounts) {
        for (int i = 0; i < ingredients.size(); i++) {
            Ingredient ingredient = ingredients.get(i);
            if (ingredient == null || ingredient.isEmpty()) continue;
            int have = 0;
            for (int slot = 0; slot < input.size(); slot++) {
                ItemStack stack = input.getItem(slot);
                if (ingredient.test(stack)) have += stack.getCount();
            }
            if (have < amounts.get(i)) return false;
        }
        return true;
    }
}
