// Stand-in for Tensura's SmithingBenchRecipe: up to five ingredients (with amounts) and schematics make an item.
package io.github.manasmods.tensura.recipe;

import io.github.manasmods.tensura.registry.recipe.TensuraRecipes;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/** Ingredient lists hold exactly five entries (unused ones empty). */
public class SmithingBenchRecipe implements Recipe<RecipeInput> {
    private final List<Ingredient> ingredients;
    private final List<Integer> amounts;
    private final ItemStack output;
    private final List<ResourceLocation> schematics;

    public SmithingBenchRecipe(List<Ingredient> ingredients, List<Integer> amounts, ItemStack output, List<ResourceLocation> schematics) {
        this.ingredients = List.copyOf(ingredients);
        this.amounts = List.copyOf(amounts);
        this.output = output;
        this.schematics = List.copyOf(schematics);
    }

    public Ingredient getIngredient1() { return ingredients.get(0); }

    public Ingredient getIngredient2() { return ingredients.get(1); }

    public Ingredient getIngredient3() { return ingredients.get(2); }

    public Ingredient getIngredient4() { return ingredients.get(3); }

    public Ingredient getIngredient5() { return ingredients.get(4); }

    public int getAmount1() { return amounts.get(0); }

    public int getAmount2() { return amounts.get(1); }

    public int getAmount3() { return amounts.get(2); }

    public int getAmount4() { return amounts.get(3); }

    public int getAmount5() { return amounts.get(4); }

    public ItemStack getOutput() { return output; }

    /** Schematics the smith must know. */
    public List<ResourceLocation> getRequiredSchematics() { return schematics; }

    @Override
    public boolean matches(RecipeInput input, Level level) {
        return IngredientsRecipe.covers(input, ingredients, amounts);
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) { return output.copy(); }

    @Override
    public RecipeType<?> getType() { return TensuraRecipes.SMITHING_BENCH_TYPE.get(); }
}
