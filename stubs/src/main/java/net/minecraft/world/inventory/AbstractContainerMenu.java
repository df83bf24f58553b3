// Stand-in for Minecraft's AbstractContainerMenu: the slots and synced ints of an open screen, the
// item on the cursor, clicks, and shift-click moves between slot ranges.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    /** The menu's type (the client opens the screen registered for it). */
    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to find MenuType for this menu");
        return menuType;
    }

    /**
     * What the host's menu sync sends to the client's copy of this menu: every slot's stack, the
     * cursor stack and every data value (the copy has the same slots and data, being of the same type).
     */
    public void sendAllDataToRemote(AbstractContainerMenu remote) {
        for (int i = 0; i < slots.size() && i < remote.slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem();
            ItemStack there = remote.slots.get(i).getItem();
            if (stack.getCount() != there.getCount() || !ItemStack.isSameItemSameComponents(stack, there)) remote.slots.get(i).set(stack.copy());
        }
        remote.carried = carried.copy();
        for (int i = 0; i < dataSlots.size() && i < remote.dataSlots.size(); i++) {
            if (remote.dataSlots.get(i).get() != dataSlots.get(i).get()) remote.dataSlots.get(i).set(dataSlots.get(i).get());
        }
    }

    /** Adds a slot; its index is its place in {@link #slots}. */
    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) addDataSlot(DataSlot.forContainer(data, i));
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    /** Moves the stack in a slot elsewhere on shift-click; returns what was there, or EMPTY to stop. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    /** Sends changed slots and data to the client; in-process both sides share this menu. */
    public void broadcastChanges() {
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    /** On close, the item on the cursor goes back to the player (or is dropped if it does not fit). */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            giveBack(player, carried);
            carried = ItemStack.EMPTY;
        }
    }

    /** Hands everything in the container back to the player. */
    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) giveBack(player, container.removeItemNoUpdate(i));
    }

    private static void giveBack(Player player, ItemStack stack) {
        if (!stack.isEmpty() && !player.getInventory().add(stack)) player.drop(stack, false);
    }

    /**
     * A click on a slot: QUICK_MOVE shift-clicks it (repeatedly, while the slot keeps the moved
     * item); PICKUP with button 0 takes, places, merges or swaps the whole cursor stack, button 1
     * half of the slot or one item. Slot -999 (outside the window) throws the cursor stack out.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (clickType == ClickType.QUICK_MOVE) {
            if (slotId < 0) return;
            Slot slot = slots.get(slotId);
            if (!slot.mayPickup(player)) return;
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            return;
        }
        if (slotId == -999) {
            if (!carried.isEmpty()) player.drop(button == 0 ? carried.split(carried.getCount()) : carried.split(1), true);
            return;
        }
        if (slotId < 0) return;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried)) {
                int amount = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried));
                slot.setByPlayer(carried.split(amount));
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int amount = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                carried = slot.remove(amount);
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                if (slot.mayPlace(carried)) {
                    int amount = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(inSlot) - inSlot.getCount());
                    if (amount > 0) {
                        inSlot.grow(amount);
                        carried.shrink(amount);
                    }
                } else if (carried.getCount() + inSlot.getCount() <= carried.getMaxStackSize()) {
                    carried.grow(slot.remove(inSlot.getCount()).getCount());
                }
            } else if (slot.mayPlace(carried) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                slot.setByPlayer(carried);
                carried = inSlot;
            }
        }
        slot.setChanged();
    }

    /**
     * Moves as much of the stack as fits into slots start (inclusive) to end (exclusive), first
     * topping up slots holding the same item, then into the first empty slot that accepts it.
     * {@code reverse} walks the range from its end. True if anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.getMaxStackSize() > 1) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack there = slot.getItem();
                if (there.isEmpty() || !ItemStack.isSameItemSameComponents(stack, there) || !slot.mayPlace(stack)) continue;
                int room = slot.getMaxStackSize(there) - there.getCount();
                if (room <= 0) continue;
                int amount = Math.min(room, stack.getCount());
                there.grow(amount);
                stack.shrink(amount);
                slot.setChanged();
                moved = true;
            }
        }
        if (!stack.isEmpty()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                if (slot.hasItem() || !slot.mayPlace(stack)) continue;
                slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                slot.setChanged();
                moved = true;
                break;
            }
        }
        return moved;
    }
}
