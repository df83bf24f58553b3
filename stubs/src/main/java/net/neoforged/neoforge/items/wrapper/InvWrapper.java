// Stand-in for NeoForge's InvWrapper: a Container seen as an IItemHandler, slot for slot.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class InvWrapper implements IItemHandler {
    private final Container inv;

    public InvWrapper(Container inv) {
        this.inv = inv;
    }

    @Override
    public int getSlots() {
        return inv.getContainerSize();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inv.getItem(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !inv.canPlaceItem(slot, stack)) return stack;
        ItemStack existing = inv.getItem(slot);
        if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, stack)) return stack;
        int limit = inv.getMaxStackSize(stack);
        int space = limit - existing.getCount();
        if (space <= 0) return stack;
        int moved = Math.min(space, stack.getCount());
        if (!simulate) {
            inv.setItem(slot, stack.copyWithCount(existing.getCount() + moved));
            inv.setChanged();
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount <= 0) return ItemStack.EMPTY;
        ItemStack inSlot = inv.getItem(slot);
        if (inSlot.isEmpty()) return ItemStack.EMPTY;
        int taken = Math.min(amount, inSlot.getCount());
        if (simulate) return inSlot.copyWithCount(taken);
        ItemStack out = inv.removeItem(slot, taken);
        inv.setChanged();
        return out;
    }
}
