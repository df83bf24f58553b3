// Stand-in for Minecraft's SmithingTransformRecipe: template + base + addition into a new item.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SmithingTransformRecipe implements Recipe<RecipeInput> {
    final Ingredient template;
    final Ingredient base;
    final Ingredient addition;
    final ItemStack result;

    public SmithingTransformRecipe(Ingredient template, Ingredient base, Ingredient addition, ItemStack result) {
        this.template = template;
        this.base = base;
        this.addition = addition;
        this.result = result;
    }

    /** Input slots 0, 1 and 2 hold the template, the base and the addition. */
    @Override
    public boolean matches(RecipeInput input, Level level) {
        return input.size() == 3 && template.test(input.getItem(0)) && base.test(input.getItem(1))
                && addition.test(input.getItem(2));
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public RecipeType<?> getType() {
        return RecipeType.SMITHING;
    }
}
