// Stand-in for NeoForge's RangedWrapper: a window of slots [minSlot, maxSlot) of another item handler,
// renumbered from 0.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class RangedWrapper implements IItemHandler {
    private final IItemHandler compose;
    private final int minSlot;
    private final int maxSlot;

    /**
     * No range check here, unlike NeoForge's, which rejects maxSlotExclusive not above minSlot; an
     * inverted window gives getSlots() below zero.
     */
    public RangedWrapper(IItemHandler compose, int minSlot, int maxSlotExclusive) {
        this.compose = compose;
        this.minSlot = minSlot;
        this.maxSlot = maxSlotExclusive;
    }

    @Override
    public int getSlots() {
        return maxSlot - minSlot;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inRange(slot) ? compose.getStackInSlot(slot + minSlot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        return inRange(slot) ? compose.insertItem(slot + minSlot, stack, simulate) : stack;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        return inRange(slot) ? compose.extractItem(slot + minSlot, amount, simulate) : ItemStack.EMPTY;
    }

    private boolean inRange(int slot) {
        return slot >= 0 && slot < getSlots();
    }
}
