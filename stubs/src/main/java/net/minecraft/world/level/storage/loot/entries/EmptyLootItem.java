// Stand-in for Minecraft's EmptyLootItem: a loot pool entry that yields nothing (padding for odds).
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public class EmptyLootItem extends LootPoolSingletonContainer {
    private EmptyLootItem(int weight) {
        super(weight);
    }

    public static LootPoolSingletonContainer.Builder emptyItem() {
        return new LootPoolSingletonContainer.Builder(EmptyLootItem::new);
    }

    @Override
    public void createItemStack(Consumer<ItemStack> output, LootContext context) {
    }
}
