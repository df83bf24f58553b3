// Stand-in for Minecraft's LootPool: rolls a number of times, each roll picking one entry by weight.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    private final String name;
    private final NumberProvider rolls;
    private final List<LootPoolSingletonContainer> entries;

    private LootPool(String name, NumberProvider rolls, List<LootPoolSingletonContainer> entries) {
        this.name = name;
        this.rolls = rolls;
        this.entries = List.copyOf(entries);
    }

    public static Builder lootPool() { return new Builder(); }

    public String getName() { return name; }

    public void addRandomItems(Consumer<ItemStack> output, LootContext context) {
        int total = 0;
        for (LootPoolSingletonContainer e : entries) total += Math.max(0, e.getWeight());
        if (total <= 0) return;
        // Rolls come only from the rolls provider here, while vanilla first checks pool
        // conditions, adds bonus rolls scaled by luck and shifts each entry's weight by its
        // quality times luck.
        for (int i = rolls.getInt(context); i > 0; i--) {
            int pick = context.getRandom().nextInt(total);
            for (LootPoolSingletonContainer e : entries) {
                pick -= Math.max(0, e.getWeight());
                if (pick < 0) {
                    e.expand(output, context);
                    break;
                }
            }
        }
    }

    public static class Builder {
        private String name;
        private NumberProvider rolls = ConstantValue.exactly(1.0F);
        private final List<LootPoolSingletonContainer> entries = new ArrayList<>();

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder setRolls(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder add(LootPoolSingletonContainer.Builder entry) {
            entries.add(entry.build());
            return this;
        }

        public LootPool build() { return new LootPool(name, rolls, entries); }
    }
}
