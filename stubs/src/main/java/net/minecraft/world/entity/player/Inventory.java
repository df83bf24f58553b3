// Stand-in for Minecraft's Inventory: a player's 36 main slots (hotbar first), 4 armor slots and the off hand.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Addresses the main, armor and off-hand lists as one slot range by subtracting each list's size
 * in turn, so slot 37 is armor index 1. Saving turns armor into slots 100 to 103 and the off hand
 * into 150, and loading maps them back.
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    private static final int SELECTION_SIZE = 9;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    /** The inventory's title, as shown on inventory screens. */
    public net.minecraft.network.chat.Component getDisplayName() {
        return net.minecraft.network.chat.Component.translatable("container.inventory");
    }

    public static int getSelectionSize() {
        return SELECTION_SIZE;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < SELECTION_SIZE;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    // ---- slots: 0-35 main, 36-39 armor (feet to head), 40 off hand ----

    private NonNullList<ItemStack> compartmentOf(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return list;
            slot -= list.size();
        }
        return null;
    }

    private int indexIn(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return slot;
            slot -= list.size();
        }
        return -1;
    }

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack stack : list) if (!stack.isEmpty()) return false;
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        NonNullList<ItemStack> list = compartmentOf(slot);
        return list == null ? ItemStack.EMPTY : list.get(indexIn(slot));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        NonNullList<ItemStack> list = compartmentOf(slot);
        if (list != null) list.set(indexIn(slot), stack);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        NonNullList<ItemStack> list = compartmentOf(slot);
        if (list == null) return ItemStack.EMPTY;
        ItemStack stack = list.get(indexIn(slot));
        return stack.isEmpty() || amount <= 0 ? ItemStack.EMPTY : stack.split(amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        NonNullList<ItemStack> list = compartmentOf(slot);
        if (list == null) return ItemStack.EMPTY;
        ItemStack stack = list.get(indexIn(slot));
        list.set(indexIn(slot), ItemStack.EMPTY);
        return stack;
    }

    /**
     * Does nothing here; Minecraft's inventory counts each change.
     */
    @Override
    public void setChanged() {
    }

    /**
     * Checks isAlive here, where Minecraft only checks that the player is not removed; both allow
     * up to 8 blocks (64 squared).
     */
    @Override
    public boolean stillValid(Player player) {
        return this.player.isAlive() && player.distanceToSqr(this.player) <= 64.0;
    }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> list : compartments) list.clear();
    }

    /** Drops every stack at the player's feet and empties the slots. */
    public void dropAll() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.isEmpty()) {
                    player.drop(stack, true);
                    list.set(i, ItemStack.EMPTY);
                }
            }
        }
    }

    /**
     * Each tick of the player: every carried stack's item ticks (Item.inventoryTick), with its
     * index within its own list and whether that index is the selected hotbar slot, as the host does.
     */
    public void tick() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.isEmpty()) stack.getItem().inventoryTick(stack, player.level(), player, i, selected == i);
            }
        }
    }

    // ---- searching ----

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) return i;
        }
        return -1;
    }

    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty() && ItemStack.isSameItemSameComponents(stack, items.get(i))) return i;
        }
        return -1;
    }

    /** A slot (selected, off hand, then main) holding the same item with room for more. */
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
        if (hasRemainingSpaceForItem(getItem(INVENTORY_SIZE + 4), stack)) return INVENTORY_SIZE + 4;
        for (int i = 0; i < items.size(); i++) {
            if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        }
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack in, ItemStack stack) {
        return !in.isEmpty() && ItemStack.isSameItemSameComponents(in, stack) && in.getCount() < getMaxStackSize(in);
    }

    public boolean contains(ItemStack stack) {
        return contains(s -> !s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack));
    }

    public boolean contains(Predicate<ItemStack> test) {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack stack : list) if (test.test(stack)) return true;
        }
        return false;
    }

    /**
     * Removes up to maxCount matching items (all of them when maxCount is negative; none when it
     * is 0, which only counts) from every slot; returns how many matched.
     */
    public int clearOrCountMatchingItems(Predicate<ItemStack> test, int maxCount, Container craftSlots) {
        // Minecraft also clears or counts the stack held on the player's menu cursor; this stub
        // skips it.
        int found = 0;
        boolean countOnly = maxCount == 0;
        for (int slot = 0; slot < getContainerSize(); slot++) {
            found += takeMatching(getItem(slot), test, maxCount - found, countOnly, maxCount < 0);
        }
        for (int slot = 0; slot < craftSlots.getContainerSize(); slot++) {
            found += takeMatching(craftSlots.getItem(slot), test, maxCount - found, countOnly, maxCount < 0);
        }
        return found;
    }

    private static int takeMatching(ItemStack stack, Predicate<ItemStack> test, int left, boolean countOnly, boolean all) {
        if (stack.isEmpty() || !test.test(stack)) return 0;
        int take = all ? stack.getCount() : Math.min(left, stack.getCount());
        if (!countOnly) stack.shrink(take);
        return countOnly ? stack.getCount() : take;
    }

    // ---- adding ----

    /** Puts the stack into matching stacks, then free slots; the stack shrinks by what fitted. True if any fitted. */
    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (slot >= 0 && getItem(slot).isEmpty()) {
            setItem(slot, stack.copy());
            stack.setCount(0);
            return true;
        }
        int before = stack.getCount();
        while (!stack.isEmpty()) {
            int target = getSlotWithRemainingSpace(stack);
            if (target == -1) target = getFreeSlot();
            if (target == -1) break;
            ItemStack in = getItem(target);
            if (in.isEmpty()) {
                int move = Math.min(stack.getCount(), getMaxStackSize(stack));
                setItem(target, stack.split(move));
            } else {
                int move = Math.min(stack.getCount(), getMaxStackSize(in) - in.getCount());
                in.grow(move);
                stack.shrink(move);
            }
        }
        // For a player with instabuild, Minecraft empties a stack that fits nowhere and reports it
        // as added; here it stays and false comes back.
        return stack.getCount() < before;
    }

    /** Adds the stack, dropping at the player's feet whatever does not fit. */
    public void placeItemBackInInventory(ItemStack stack) {
        // Minecraft fills slot by slot and sends each changed slot to a server player's client;
        // this only calls add.
        add(stack);
        if (!stack.isEmpty() && !player.level().isClientSide) player.drop(stack, false);
    }

    // ---- save and load ----

    public ListTag save(ListTag list) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack.isEmpty()) continue;
            int slot = i < INVENTORY_SIZE ? i : i < INVENTORY_SIZE + 4 ? 100 + i - INVENTORY_SIZE : 150;
            CompoundTag tag = new CompoundTag();
            tag.putByte("Slot", (byte) slot);
            list.add(stack.save(player.registryAccess(), tag));
        }
        return list;
    }

    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parseOptional(player.registryAccess(), tag);
            if (slot < INVENTORY_SIZE) items.set(slot, stack);
            else if (slot >= 100 && slot < 104) armor.set(slot - 100, stack);
            else if (slot == 150) offhand.set(0, stack);
        }
    }
}
