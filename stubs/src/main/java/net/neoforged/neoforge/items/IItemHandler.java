// Stand-in for NeoForge's IItemHandler: numbered item slots that items can be put into and taken from.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    /** The stack in the slot; callers must not change it. */
    ItemStack getStackInSlot(int slot);

    /** Puts the stack in the slot as far as it fits; returns what did not fit. simulate changes nothing. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    /** Takes up to amount items from the slot and returns them. simulate changes nothing. */
    ItemStack extractItem(int slot, int amount, boolean simulate);
}
