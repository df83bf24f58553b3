// Stand-in for Minecraft's Ingredient: the items a recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(new ItemStack[0]);

    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) {
        this.items = items;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new));
    }

    /** Accepts the items of the stacks (a recipe file's item, tag or list). */
    public static Ingredient of(Stream<ItemStack> stacks) {
        return new Ingredient(stacks.filter(s -> !s.isEmpty()).toArray(ItemStack[]::new));
    }

    /** One stack of each accepted item. */
    public ItemStack[] getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.length == 0;
    }

    /** Accepts a stack of any of the items; the empty ingredient accepts only an empty stack. */
    @Override
    public boolean test(ItemStack stack) {
        if (isEmpty()) return stack.isEmpty();
        for (ItemStack option : items) {
            if (option.is(stack.getItem())) return true;
        }
        return false;
    }
}
