// Stand-in for NeoForge's ItemHandlerHelper: puts a stack into an item handler the way a hopper would.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {}

    /**
     * Puts the stack into the handler, topping up slots that already hold the same item before using
     * empty ones; returns what did not fit. simulate changes nothing.
     */
    public static ItemStack insertItemStacked(IItemHandler inventory, ItemStack stack, boolean simulate) {
        if (inventory == null || stack.isEmpty()) return stack;
        ItemStack left = stack;
        for (int i = 0; i < inventory.getSlots() && !left.isEmpty(); i++) {
            ItemStack inSlot = inventory.getStackInSlot(i);
            if (!inSlot.isEmpty() && ItemStack.isSameItemSameComponents(inSlot, left))
                left = inventory.insertItem(i, left, simulate);
        }
        for (int i = 0; i < inventory.getSlots() && !left.isEmpty(); i++) {
            if (inventory.getStackInSlot(i).isEmpty()) left = inventory.insertItem(i, left, simulate);
        }
        return left;
    }
}
