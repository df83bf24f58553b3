/*
 * Shows a player's stored item list as a paged 54-slot chest, with the player inventory below it.
 * On the server, the list comes from Treasury and one page at a time is copied into `page`. A
 * listener writes the page back into the list and saves it on every container change, on page
 * buttons and on close. The client keeps an empty list; it sees only the synced slots and five
 * ints (page, page count, rank, relics, riches) through `data`. Slot indices 0–53 are the page,
 * 54–80 the main inventory and 81–89 the hotbar.
 */
package org.cyvitix.fate_tensura_addon.gate;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;

public class TreasuryMenu extends AbstractContainerMenu {
    /**
     * Button ids that the client sends through `clickMenuButton`.
     */
    public static final int PREV = 0, NEXT = 1;
    private final Player player;
    private final SimpleContainer page = new SimpleContainer(54);
    private final List<ItemStack> items;
    private final ContainerData data;
    private int current;
    /**
     * True while `show` refills the page. Each `setItem` there notifies the listener, and without
     * this flag `commit` would write a half-filled page back into `items`.
     */
    private boolean loading;

    /**
     * Network constructor; it reads nothing from the buffer.
     */
    public TreasuryMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory);
    }

    public TreasuryMenu(int id, Inventory inventory) {
        super((MenuType<?>) MagusBlocks.TREASURY_MENU.get(), id);
        this.player = inventory.player;

        boolean server = !player.level().isClientSide();
        // Only the server loads stored items, so on the client `items` stays empty and all paging
        // logic is server-only.
        items = server ? Treasury.load(player) : new ArrayList<>();

        for (int row = 0; row < 6; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(page, col + row * 9, 8 + col * 18, 18 + row * 18) {
                    @Override
                    public boolean mayPickup(Player player) {
                        // Items that Treasury reports as locked cannot be taken out of the page;
                        // placing items is not restricted here.
                        return !Treasury.locked(player, getItem());
                    }
                });

        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 140 + row * 18));

        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inventory, col, 8 + col * 18, 198));

        // The server-side data computes every value live on each read, and its `set` does nothing.
        // The client's SimpleContainerData just holds the values the server syncs.
        this.data = server ? new ContainerData() {
            @Override
            public int get(int i) {
                return switch (i) {
                    case 0 -> current;
                    case 1 -> pages();
                    case 2 -> Treasury.rank(player);
                    case 3 -> Treasury.relics(player);
                    // Index 4 and any higher index return riches narrowed to int.
                    default -> (int) Treasury.riches(player);
                };
            }

            @Override
            public void set(int i, int v) {
            }

            @Override
            public int getCount() {
                return 5;
            }
        } : new SimpleContainerData(5);

        addDataSlots(data);

        if (server) {
            Treasury.save(player, new ArrayList<>(items));
            show(0);
            // The listener is added after the first `show`, so every later change to the page
            // container triggers `commit`.
            page.addListener(c -> commit());
        }
    }

    /**
     * Always one more than the number of full pages: sizes 0 and 53 give 1, 54 gives 2, 108 gives
     * 3.
     */
    private int pages() {
        return (items.size() / 54) + 1;
    }

    private void show(int p) {
        loading = true;
        // Clamps the request: -1 becomes 0, and anything past the last page becomes the last page.
        current = Math.max(0, Math.min(p, pages() - 1));
        for (int i = 0; i < 54; i++) {
            // Example: page 2, slot 5 maps to list index 2 * 54 + 5 = 113.
            int at = current * 54 + i;
            page.setItem(i, at < items.size() ? items.get(at).copy() : ItemStack.EMPTY);
        }
        loading = false;
    }

    private void commit() {
        if (loading || player.level().isClientSide()) return;

        int base = current * 54;

        while (items.size() < base + 54) items.add(ItemStack.EMPTY);

        for (int i = 0; i < 54; i++) items.set(base + i, page.getItem(i).copy());

        // The padded list is saved, and trailing empties are trimmed only afterwards, so the
        // stored list may keep them. The trim keeps `pages()` based on real contents.
        Treasury.save(player, items);

        while (!items.isEmpty() && items.get(items.size() - 1).isEmpty())
            items.remove(items.size() - 1);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Commits before paging so edits on the current page are kept; `show` clamps, so PREV on
        // page 0 stays on page 0. Any id returns true, and an unknown id only commits.
        commit();
        if (id == PREV) show(current - 1);
        else if (id == NEXT) show(current + 1);
        return true;
    }

    /**
     * These accessors read through `data`, so on the client they return the last values synced
     * from the server.
     */
    public int page() {
        return data.get(0);
    }

    public int pageCount() {
        return data.get(1);
    }

    public int rank() {
        return data.get(2);
    }

    public int relicCount() {
        return data.get(3);
    }

    public int riches() {
        return data.get(4);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();

        // Locked page items also resist shift-click.
        if (index < 54 && !slot.mayPickup(player)) return ItemStack.EMPTY;

        if (index < 54) {
            // A page slot moves to the player slots 54–89, filled from the end (hotbar first); a
            // player slot moves into the page slots 0–53.
            if (!moveItemStackTo(stack, 54, this.slots.size(), true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, 54, false)) {
            return ItemStack.EMPTY;
        }

        // Marking a page slot changed fires the container listener and so commits the page.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();

        // A non-empty copy tells the caller the move happened; EMPTY ends shift-click repetition.
        return copy;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Final write of the open page when the menu closes.
        commit();
    }

    @Override
    public boolean stillValid(Player player) {
        // Validity depends only on the player being alive, with no distance check.
        return player.isAlive();
    }
}
