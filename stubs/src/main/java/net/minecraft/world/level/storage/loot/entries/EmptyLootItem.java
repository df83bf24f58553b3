// Stand-in for Minecraft's EmptyLootItem: a loot pool entry that yields nothing (padding for odds).
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

public class EmptyLootItem extends LootPoolSingletonContainer {
    private EmptyLootItem(int weight, List<LootItemFunction> functions) {
        super(weight, functions);
    }

    /**
     * No quality or conditions can be set on this builder, unlike Minecraft's.
     */
    public static LootPoolSingletonContainer.Builder emptyItem() {
        return new LootPoolSingletonContainer.Builder(EmptyLootItem::new);
    }

    @Override
    public void createItemStack(Consumer<ItemStack> output, LootContext context) {
    }
}
