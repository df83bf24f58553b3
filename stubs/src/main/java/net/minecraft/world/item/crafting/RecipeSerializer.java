// Stand-in for Minecraft's RecipeSerializer: reads the recipe a data file describes, registered under the id its "type" names.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The stand-in reads recipe files as plain JSON (the stand-in's codecs know no ingredients or stacks). */
public interface RecipeSerializer<T extends Recipe<?>> {
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = register("crafting_shaped", RecipeSerializer::shaped);
    RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = register("crafting_shapeless", json -> {
        List<Ingredient> ingredients = new ArrayList<>();
        for (JsonElement e : json.getAsJsonArray("ingredients")) ingredients.add(ingredient(e));
        return new ShapelessRecipe(ingredients, stack(json.getAsJsonObject("result")));
    });
    RecipeSerializer<AbstractCookingRecipe> SMELTING_RECIPE = register("smelting", json -> cooking(RecipeType.SMELTING, json));
    RecipeSerializer<AbstractCookingRecipe> BLASTING_RECIPE = register("blasting", json -> cooking(RecipeType.BLASTING, json));
    RecipeSerializer<AbstractCookingRecipe> SMOKING_RECIPE = register("smoking", json -> cooking(RecipeType.SMOKING, json));

    /** The recipe of the file's JSON; a missing key or an unknown item or tag throws. */
    T fromJson(JsonObject json);

    private static <T extends Recipe<?>> RecipeSerializer<T> register(String name, RecipeSerializer<T> serializer) {
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, ResourceLocation.withDefaultNamespace(name), serializer);
    }

    /** "pattern" rows of key characters (a space is an empty cell), "key" the ingredient of each character. */
    private static ShapedRecipe shaped(JsonObject json) {
        List<String> rows = new ArrayList<>();
        for (JsonElement row : json.getAsJsonArray("pattern")) rows.add(row.getAsString());
        int width = rows.get(0).length();
        NonNullList<Ingredient> cells = NonNullList.withSize(width * rows.size(), Ingredient.EMPTY);
        JsonObject key = json.getAsJsonObject("key");
        for (int y = 0; y < rows.size(); y++) {
            if (rows.get(y).length() != width) throw new IllegalArgumentException("Pattern rows differ in width");
            for (int x = 0; x < width; x++) {
                String symbol = String.valueOf(rows.get(y).charAt(x));
                if (symbol.equals(" ")) continue;
                if (!key.has(symbol)) throw new IllegalArgumentException("Pattern symbol '" + symbol + "' is not in the key");
                cells.set(y * width + x, ingredient(key.get(symbol)));
            }
        }
        return new ShapedRecipe(width, rows.size(), cells, stack(json.getAsJsonObject("result")));
    }

    /** "ingredient" cooked into "result" (the stand-in's furnaces keep their own cooking time). */
    private static AbstractCookingRecipe cooking(RecipeType<AbstractCookingRecipe> type, JsonObject json) {
        return new AbstractCookingRecipe(type, ingredient(json.get("ingredient")), stack(json.getAsJsonObject("result"))) {};
    }

    /** {"item": id}, {"tag": id} (the tag's items now) or a list of these (any of them). */
    static Ingredient ingredient(JsonElement json) {
        List<ItemStack> items = new ArrayList<>();
        if (json.isJsonArray()) {
            for (JsonElement option : json.getAsJsonArray()) items.addAll(List.of(ingredient(option).getItems()));
        } else if (json.getAsJsonObject().has("tag")) {
            TagKey<Item> tag = TagKey.create(Registries.ITEM, ResourceLocation.parse(json.getAsJsonObject().get("tag").getAsString()));
            if (BuiltInRegistries.ITEM.getTag(tag).isEmpty()) throw new IllegalArgumentException("Unknown item tag #" + tag.location());
            BuiltInRegistries.ITEM.getTagOrEmpty(tag).forEach(h -> items.add(new ItemStack(h.value())));
        } else {
            items.add(new ItemStack(item(json.getAsJsonObject().get("item").getAsString())));
        }
        return Ingredient.of(items.stream());
    }

    /** {"id": id, "count": n} ("item" for "id" also read; the count defaults to 1). */
    static ItemStack stack(JsonObject json) {
        String id = json.has("id") ? json.get("id").getAsString() : json.get("item").getAsString();
        return new ItemStack(item(id), json.has("count") ? json.get("count").getAsInt() : 1);
    }

    private static Item item(String id) {
        ResourceLocation location = ResourceLocation.parse(id);
        if (!BuiltInRegistries.ITEM.containsKey(location)) throw new IllegalArgumentException("Unknown item " + id);
        return BuiltInRegistries.ITEM.get(location);
    }
}
