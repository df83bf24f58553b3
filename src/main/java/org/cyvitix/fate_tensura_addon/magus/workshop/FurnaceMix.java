package org.cyvitix.fate_tensura_addon.magus.workshop;

import io.github.manasmods.tensura.recipe.KilnMixingRecipe;
import io.github.manasmods.tensura.registry.recipe.TensuraRecipes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * One furnace mix: either one of Tensura's own kiln mixing recipes or one of the two extra mixes
 * added here, magisteel ingots and adamantite. Absent inputs are null with an amount of 0.
 */
public record FurnaceMix(
        @Nullable ResourceLocation left, int leftAmount,
        @Nullable ResourceLocation right, int rightAmount,
        @Nullable Item catalyst, ItemStack output
) {
    private static final ResourceLocation IRON = ResourceLocation.fromNamespaceAndPath("tensura", "iron");
    private static final ResourceLocation MAGISTEEL =
            ResourceLocation.fromNamespaceAndPath("tensura", "magisteel");

    /** Every mix is keyed by its output item's id. */
    public ResourceLocation id() {
        // Mixes with the same output share an id.
        return BuiltInRegistries.ITEM.getKey(output.getItem());
    }

    public static List<FurnaceMix> all(Level level) {
        List<FurnaceMix> list = new ArrayList<>();
        for (RecipeHolder<KilnMixingRecipe> holder :
                level.getRecipeManager().getAllRecipesFor(TensuraRecipes.KILN_MIXING_TYPE.get())) {
            KilnMixingRecipe r = holder.value();
            boolean hasLeft = present(r.getLeftInput(), r.getLeftAmount());
            boolean hasRight = present(r.getRightInput(), r.getRightAmount());
            // The output is copied, so the mix never shares its stack with the recipe.
            list.add(new FurnaceMix(
                    hasLeft ? r.getLeftInput() : null, hasLeft ? r.getLeftAmount() : 0,
                    hasRight ? r.getRightInput() : null, hasRight ? r.getRightAmount() : 0,
                    null, r.getOutput().copy()));
        }

        // Iron and magisteel make magisteel ingots.
        list.add(new FurnaceMix(IRON, 6, MAGISTEEL, 9, null,
                new ItemStack(MagusBlocks.MAGISTEEL_INGOT.get())));
        // Magisteel with a high-quality magic crystal as catalyst makes adamantite.
        Item crystal = BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("tensura", "high_quality_magic_crystal"));
        Item adamantite = BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("tensura", "adamantite_ingot"));
        // Only a right input is used, with 72 magisteel and the crystal as catalyst.
        list.add(new FurnaceMix(null, 0, MAGISTEEL, 72, crystal, new ItemStack(adamantite)));
        // Sorted by id so the order does not depend on the recipe manager's.
        list.sort(Comparator.comparing(m -> m.id().toString()));
        return list;
    }

    /** A kiln slot counts only if it actually asks for something — "air" marks an empty input. */
    private static boolean present(@Nullable ResourceLocation type, int amount) {
        // A slot with a null type, an amount of 0 or less, or an "air" path counts as empty.
        return type != null && amount > 0 && !type.getPath().equals("air");
    }

    @Nullable
    public static FurnaceMix byOutput(Level level, @Nullable ResourceLocation output) {
        if (output == null) {
            return null;
        }
        // The whole list is rebuilt on every lookup. With equal ids, the first in sorted order
        // wins.
        for (FurnaceMix mix : all(level)) {
            if (mix.id().equals(output)) {
                return mix;
            }
        }
        return null;
    }
}
