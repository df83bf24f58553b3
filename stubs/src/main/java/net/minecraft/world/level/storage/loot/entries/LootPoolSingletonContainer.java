// Stand-in for Minecraft's LootPoolSingletonContainer: one weighted entry of a loot pool.
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;
import java.util.function.IntFunction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public abstract class LootPoolSingletonContainer {
    private final int weight;

    protected LootPoolSingletonContainer(int weight) {
        this.weight = weight;
    }

    public int getWeight() { return weight; }

    /** Gives what the entry yields when it is picked. */
    public abstract void createItemStack(Consumer<ItemStack> output, LootContext context);

    /** Collects the entry's weight, then makes the entry. */
    public static class Builder {
        private final IntFunction<LootPoolSingletonContainer> factory;
        private int weight = 1;

        protected Builder(IntFunction<LootPoolSingletonContainer> factory) {
            this.factory = factory;
        }

        public Builder setWeight(int weight) {
            this.weight = weight;
            return this;
        }

        public LootPoolSingletonContainer build() { return factory.apply(weight); }
    }
}
