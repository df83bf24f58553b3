// Stand-in for Minecraft's SetCustomDataFunction: merges a tag into the stack's custom data.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.storage.loot.LootContext;

public record SetCustomDataFunction(CompoundTag tag) implements LootItemFunction {
    /**
     * Returns the function rather than a builder as in Minecraft, and no conditions apply.
     */
    public static SetCustomDataFunction setCustomData(CompoundTag tag) { return new SetCustomDataFunction(tag.copy()); }

    @Override
    public ItemStack apply(ItemStack stack, LootContext context) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> data.merge(tag));
        return stack;
    }
}
