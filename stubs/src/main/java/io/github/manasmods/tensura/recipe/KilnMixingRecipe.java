// Stand-in for Tensura's KilnMixingRecipe: two molten metals (with amounts) mixed in the kiln into an item.
package io.github.manasmods.tensura.recipe;

import io.github.manasmods.tensura.registry.recipe.TensuraRecipes;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/** It mixes molten stock, not items, so no item input matches it; the kiln reads the amounts itself. */
public class KilnMixingRecipe implements Recipe<RecipeInput> {
    private final ResourceLocation leftInput;
    private final int leftAmount;
    private final ResourceLocation rightInput;
    private final int rightAmount;
    private final ItemStack output;

    public KilnMixingRecipe(ResourceLocation leftInput, int leftAmount, ResourceLocation rightInput, int rightAmount, ItemStack output) {
        this.leftInput = leftInput;
        this.leftAmount = leftAmount;
        this.rightInput = rightInput;
        this.rightAmount = rightAmount;
        this.output = output;
    }

    public ResourceLocation getLeftInput() { return leftInput; }

    public int getLeftAmount() { return leftAmount; }

    public ResourceLocation getRightInput() { return rightInput; }

    public int getRightAmount() { return rightAmount; }

    public ItemStack getOutput() { return output; }

    @Override
    public boolean matches(RecipeInput in, Level level) { return false; }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) { return output.copy(); }

    @Override
    public RecipeType<?> getType() { return TensuraRecipes.KILN_MIXING_TYPE.get(); }
}
