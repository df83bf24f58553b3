// Stand-in for Tensura's RefiningRecipe: an input stack and up to five ingredients refined into an output.
package io.github.manasmods.tensura.recipe;

import io.github.manasmods.tensura.registry.recipe.TensuraRecipes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/** The ingredient list holds exactly five entries (unused ones empty), one of each needed. */
public class RefiningRecipe implements Recipe<RecipeInput> {
    private final ItemStack input;
    private final List<Ingredient> ingredients;
    private final ItemStack output;

    public RefiningRecipe(ItemStack input, List<Ingredient> ingredients, ItemStack output) {
        this.input = input;
        this.ingredients = List.copyOf(ingredients);
        this.output = output;
    }

    public ItemStack getInput() { return input; }

    public Ingredient getIngredient1() { return ingredients.get(0); }

    public Ingredient getIngredient2() { return ingredients.get(1); }

    public Ingredient getIngredient3() { return ingredients.get(2); }

    public Ingredient getIngredient4() { return ingredients.get(3); }

    public Ingredient getIngredient5() { return ingredients.get(4); }

    public ItemStack getOutput() { return output; }

    @Override
    public boolean matches(RecipeInput in, Level level) {
        List<Ingredient> all = new ArrayList<>(ingredients);
        List<Integer> amounts = new ArrayList<>(Collections.nCopies(all.size(), 1));
        if (!input.isEmpty()) {
            all.add(Ingredient.of(input.getItem()));
            amounts.add(input.getCount());
        }
        return IngredientsRecipe.covers(in, all, amounts);
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) { return output.copy(); }

    @Override
    public RecipeType<?> getType() { return TensuraRecipes.REFINING_TYPE.get(); }
}
