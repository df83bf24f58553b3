// Stand-in for Minecraft's AbstractCookingRecipe: one ingredient cooked into a result (furnace, blast furnace, smoker).
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractCookingRecipe implements Recipe<SingleRecipeInput> {
    protected final RecipeType<?> type;
    protected final Ingredient ingredient;
    protected final ItemStack result;

    /**
     * Takes no group, category, experience or cooking time, all of which Minecraft's constructor
     * also takes.
     */
    protected AbstractCookingRecipe(RecipeType<?> type, Ingredient ingredient, ItemStack result) {
        this.type = type;
        this.ingredient = ingredient;
        this.result = result;
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return ingredient.test(input.item());
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        NonNullList<Ingredient> list = NonNullList.withSize(1, Ingredient.EMPTY);
        list.set(0, ingredient);
        return list;
    }

    @Override
    public RecipeType<?> getType() {
        return type;
    }
}
