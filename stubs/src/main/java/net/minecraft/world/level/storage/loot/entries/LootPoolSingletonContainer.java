// Stand-in for Minecraft's LootPoolSingletonContainer: one weighted entry of a loot pool, with its item functions.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

public abstract class LootPoolSingletonContainer {
    private final int weight;
    private final List<LootItemFunction> functions;

    protected LootPoolSingletonContainer(int weight, List<LootItemFunction> functions) {
        this.weight = weight;
        this.functions = List.copyOf(functions);
    }

    public int getWeight() { return weight; }

    /** Gives what the entry yields when it is picked. */
    public abstract void createItemStack(Consumer<ItemStack> output, LootContext context);

    /** The entry picked by a pool: what it yields, each stack passed through the entry's functions in order. */
    public void expand(Consumer<ItemStack> output, LootContext context) {
        createItemStack(stack -> {
            ItemStack out = stack;
            for (LootItemFunction function : functions) out = function.apply(out, context);
            output.accept(out);
        }, context);
    }

    /** Makes an entry from its weight and functions. */
    @FunctionalInterface
    protected interface EntryConstructor {
        LootPoolSingletonContainer build(int weight, List<LootItemFunction> functions);
    }

    /** Collects the entry's weight and functions, then makes the entry. */
    public static class Builder {
        private final EntryConstructor constructor;
        private final List<LootItemFunction> functions = new ArrayList<>();
        private int weight = 1;

        protected Builder(EntryConstructor constructor) {
            this.constructor = constructor;
        }

        public Builder setWeight(int weight) {
            this.weight = weight;
            return this;
        }

        public Builder apply(LootItemFunction function) {
            functions.add(function);
            return this;
        }

        public LootPoolSingletonContainer build() { return constructor.build(weight, functions); }
    }
}
