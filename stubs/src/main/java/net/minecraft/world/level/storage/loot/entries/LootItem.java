// Stand-in for Minecraft's LootItem: a loot pool entry that yields one of an item.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

public class LootItem extends LootPoolSingletonContainer {
    private final Item item;

    /**
     * Takes no quality or conditions, which Minecraft's LootItem also keeps, so every entry here
     * is unconditional.
     */
    private LootItem(Item item, int weight, List<LootItemFunction> functions) {
        super(weight, functions);
        this.item = item;
    }

    public static LootPoolSingletonContainer.Builder lootTableItem(ItemLike item) {
        Item i = item.asItem();
        return new LootPoolSingletonContainer.Builder((weight, functions) -> new LootItem(i, weight, functions));
    }

    @Override
    public void createItemStack(Consumer<ItemStack> output, LootContext context) {
        output.accept(new ItemStack(item));
    }
}
