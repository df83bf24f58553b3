// Stand-in for Minecraft's LootTable: pools of weighted entries, rolled for a loot context.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    private final List<LootPool> pools = new ArrayList<>();

    public LootTable(List<LootPool> pools) {
        this.pools.addAll(pools);
    }

    /** Neoforge hook: adds a pool to a loaded table. */
    public void addPool(LootPool pool) { pools.add(pool); }

    /** Rolls every pool, handing each yielded stack to output as it is. */
    public void getRandomItemsRaw(LootContext context, Consumer<ItemStack> output) {
        for (LootPool pool : pools) pool.addRandomItems(output, context);
    }

    /** Wraps output so stacks larger than their item allows arrive split into full stacks. */
    public static Consumer<ItemStack> createStackSplitter(ServerLevel level, Consumer<ItemStack> output) {
        return stack -> {
            if (stack.getCount() <= stack.getMaxStackSize()) {
                output.accept(stack);
                return;
            }
            int left = stack.getCount();
            while (left > 0) {
                ItemStack part = stack.copyWithCount(Math.min(stack.getMaxStackSize(), left));
                left -= part.getCount();
                output.accept(part);
            }
        };
    }
}
