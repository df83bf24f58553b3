// Stand-in for Minecraft's RecipeType: the kind of a recipe (crafting, smelting...), registered by id.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = register("crafting");
    RecipeType<AbstractCookingRecipe> SMELTING = register("smelting");
    RecipeType<AbstractCookingRecipe> BLASTING = register("blasting");
    RecipeType<AbstractCookingRecipe> SMOKING = register("smoking");
    RecipeType<SmithingTransformRecipe> SMITHING = register("smithing");

    private static <T extends Recipe<?>> RecipeType<T> register(String name) {
        // Builds each type with simple, so its toString is the full id, as minecraft:crafting,
        // where Minecraft's own types print the bare name, as crafting.
        return Registry.register(BuiltInRegistries.RECIPE_TYPE, ResourceLocation.withDefaultNamespace(name),
                simple(ResourceLocation.withDefaultNamespace(name)));
    }

    /** A recipe type known by its id only. */
    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return id.toString();
            }
        };
    }
}
