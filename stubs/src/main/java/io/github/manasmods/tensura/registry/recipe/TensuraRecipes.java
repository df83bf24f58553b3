// Stand-in for Tensura's TensuraRecipes: Tensura's recipe types and their serializers, registered when Tensura loads.
package io.github.manasmods.tensura.registry.recipe;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.recipe.KilnMeltingRecipe;
import io.github.manasmods.tensura.recipe.KilnMixingRecipe;
import io.github.manasmods.tensura.recipe.RefiningRecipe;
import io.github.manasmods.tensura.recipe.SmithingBenchRecipe;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

public final class TensuraRecipes {
    private TensuraRecipes() {}

    public static final RegistrySupplier<RecipeType<KilnMeltingRecipe>> KILN_MELTING_TYPE = register("kiln_melting");
    public static final RegistrySupplier<RecipeType<KilnMixingRecipe>> KILN_MIXING_TYPE = register("kiln_mixing");
    public static final RegistrySupplier<RecipeType<SmithingBenchRecipe>> SMITHING_BENCH_TYPE = register("smithing_bench");
    public static final RegistrySupplier<RecipeType<RefiningRecipe>> REFINING_TYPE = register("refining");

    /**
     * The recipe files' shapes (as FalseConstruction reads them too). Kiln melting: "input" (an
     * ingredient) melts into "primary_count" (default 1) of the molten "primary", and
     * "secondary_count" of an optional "secondary", in "smelt_tick" ticks.
     */
    public static final RegistrySupplier<RecipeSerializer<KilnMeltingRecipe>> KILN_MELTING_SERIALIZER = serializer("kiln_melting",
            json -> new KilnMeltingRecipe(RecipeSerializer.ingredient(json.get("input")),
                    ResourceLocation.parse(json.get("primary").getAsString()), number(json, "primary_count", 1),
                    json.has("secondary") ? ResourceLocation.parse(json.get("secondary").getAsString()) : KilnMeltingRecipe.EMPTY,
                    number(json, "secondary_count", 0), json.get("smelt_tick").getAsInt()));
    /** Kiln mixing: "left_count" of the molten "left" and "right_count" of "right" (each side optional, counts default 1) make "output". */
    public static final RegistrySupplier<RecipeSerializer<KilnMixingRecipe>> KILN_MIXING_SERIALIZER = serializer("kiln_mixing",
            json -> new KilnMixingRecipe(molten(json, "left"), json.has("left") ? (int) number(json, "left_count", 1) : 0,
                    molten(json, "right"), json.has("right") ? (int) number(json, "right_count", 1) : 0,
                    RecipeSerializer.stack(json.getAsJsonObject("output"))));
    /**
     * Smithing bench: ingredients "input1".."input5" (unused ones absent), each needed
     * "inputAmountN" times (else the ingredient's own "count", else once), the "schematics" the
     * smith must know, and the "output".
     */
    public static final RegistrySupplier<RecipeSerializer<SmithingBenchRecipe>> SMITHING_BENCH_SERIALIZER = serializer("smithing_bench", json -> {
        List<Integer> amounts = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            JsonElement input = json.get("input" + i);
            int own = input == null ? 0 : input.isJsonObject() && input.getAsJsonObject().has("count")
                    ? input.getAsJsonObject().get("count").getAsInt() : 1;
            amounts.add(json.has("inputAmount" + i) ? json.get("inputAmount" + i).getAsInt() : own);
        }
        List<ResourceLocation> schematics = new ArrayList<>();
        if (json.has("schematics")) for (JsonElement s : json.getAsJsonArray("schematics")) schematics.add(ResourceLocation.parse(s.getAsString()));
        return new SmithingBenchRecipe(inputs(json), amounts, RecipeSerializer.stack(json.getAsJsonObject("output")), schematics);
    });
    /** Refining: the stack "input" (optional) and one each of ingredients "input1".."input5" make "output". */
    public static final RegistrySupplier<RecipeSerializer<RefiningRecipe>> REFINING_SERIALIZER = serializer("refining",
            json -> new RefiningRecipe(json.has("input") ? RecipeSerializer.stack(json.getAsJsonObject("input")) : ItemStack.EMPTY,
                    inputs(json), RecipeSerializer.stack(json.getAsJsonObject("output"))));

    private static <T extends Recipe<?>> RegistrySupplier<RecipeType<T>> register(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", name);
        return RegistrySupplier.registered(BuiltInRegistries.RECIPE_TYPE, id, RecipeType.<T>simple(id));
    }

    private static <T extends Recipe<?>> RegistrySupplier<RecipeSerializer<T>> serializer(String name, RecipeSerializer<T> serializer) {
        return RegistrySupplier.registered(BuiltInRegistries.RECIPE_SERIALIZER, ResourceLocation.fromNamespaceAndPath("tensura", name), serializer);
    }

    private static double number(JsonObject json, String key, double absent) {
        return json.has(key) ? json.get(key).getAsDouble() : absent;
    }

    private static ResourceLocation molten(JsonObject json, String key) {
        return json.has(key) ? ResourceLocation.parse(json.get(key).getAsString()) : null;
    }

    /** The five ingredients "input1".."input5", empty where absent. */
    private static List<Ingredient> inputs(JsonObject json) {
        List<Ingredient> inputs = new ArrayList<>();
        for (int i = 1; i <= 5; i++) inputs.add(json.has("input" + i) ? RecipeSerializer.ingredient(json.get("input" + i)) : Ingredient.EMPTY);
        return inputs;
    }
}
