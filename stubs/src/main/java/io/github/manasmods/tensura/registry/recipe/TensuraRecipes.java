// Stand-in for Tensura's TensuraRecipes: Tensura's recipe types, registered when Tensura loads.
package io.github.manasmods.tensura.registry.recipe;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.recipe.KilnMeltingRecipe;
import io.github.manasmods.tensura.recipe.KilnMixingRecipe;
import io.github.manasmods.tensura.recipe.RefiningRecipe;
import io.github.manasmods.tensura.recipe.SmithingBenchRecipe;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;

public final class TensuraRecipes {
    private TensuraRecipes() {}

    public static final RegistrySupplier<RecipeType<KilnMeltingRecipe>> KILN_MELTING_TYPE = register("kiln_melting");
    public static final RegistrySupplier<RecipeType<KilnMixingRecipe>> KILN_MIXING_TYPE = register("kiln_mixing");
    public static final RegistrySupplier<RecipeType<SmithingBenchRecipe>> SMITHING_BENCH_TYPE = register("smithing_bench");
    public static final RegistrySupplier<RecipeType<RefiningRecipe>> REFINING_TYPE = register("refining");

    private static <T extends Recipe<?>> RegistrySupplier<RecipeType<T>> register(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", name);
        return RegistrySupplier.registered(BuiltInRegistries.RECIPE_TYPE, id, RecipeType.<T>simple(id));
    }
}
