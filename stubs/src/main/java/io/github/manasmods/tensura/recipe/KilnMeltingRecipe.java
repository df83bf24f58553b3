// Stand-in for Tensura's KilnMeltingRecipe: an item melted in the kiln into amounts of molten metal.
package io.github.manasmods.tensura.recipe;

import io.github.manasmods.tensura.registry.recipe.TensuraRecipes;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class KilnMeltingRecipe implements Recipe<RecipeInput> {
    /** The molten type meaning "none". */
    public static final ResourceLocation EMPTY = ResourceLocation.fromNamespaceAndPath("tensura", "empty");

    private final Ingredient input;
    private final ResourceLocation moltenType;
    private final double moltenAmount;
    private final ResourceLocation secondaryType;
    private final double secondaryAmount;
    private final int smeltTick;

    public KilnMeltingRecipe(Ingredient input, ResourceLocation moltenType, double moltenAmount,
                             ResourceLocation secondaryType, double secondaryAmount, int smeltTick) {
        this.input = input;
        this.moltenType = moltenType;
        this.moltenAmount = moltenAmount;
        this.secondaryType = secondaryType;
        this.secondaryAmount = secondaryAmount;
        this.smeltTick = smeltTick;
    }

    public Ingredient getInput() { return input; }

    public ResourceLocation getMoltenType() { return moltenType; }

    public double getMoltenAmount() { return moltenAmount; }

    public ResourceLocation getSecondaryType() { return secondaryType; }

    public double getSecondaryAmount() { return secondaryAmount; }

    /** Ticks the melting takes. */
    public int getSmeltTick() { return smeltTick; }

    @Override
    public boolean matches(RecipeInput in, Level level) {
        return in.size() > 0 && input.test(in.getItem(0));
    }

    /** Melting makes molten metal, not an item. */
    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) { return ItemStack.EMPTY; }

    @Override
    public RecipeType<?> getType() { return TensuraRecipes.KILN_MELTING_TYPE.get(); }
}
