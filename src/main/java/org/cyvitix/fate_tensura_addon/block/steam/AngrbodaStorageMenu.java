/*
 * Container menu that shows the hub's storage one 54-slot page at a time, above 27 main-inventory
 * and 9 hotbar slots. On the server the vault slots go through PageView, which shifts every slot
 * index by the current page; without a hub the menu uses a plain 54-slot container. The page, page
 * count and trash flag are DataSlots synced to the client, and clickMenuButton changes the page or
 * opens the trash menu.
 */
package org.cyvitix.fate_tensura_addon.block.steam;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.registry.menu.AllMenus;
import org.jetbrains.annotations.Nullable;

/**
 * Angrboda's vault front end. The hub holds the whole ware vault; the player looks at a
 * paged window over it.
 */
public class AngrbodaStorageMenu extends AbstractContainerMenu {

    /**
     * Button ids sent through clickMenuButton; any id other than next and trash is treated as
     * previous.
     */
    public static final int BUTTON_PREVIOUS = 0;
    public static final int BUTTON_NEXT = 1;
    public static final int BUTTON_TRASH = 2;

    /**
     * With a hub this is the hub's whole storage, reached only through PageView.
     */
    private final Container storage;
    @Nullable
    private final AngrbodaBlockEntity hub;

    /**
     * The current page; PageView reads it on every access, so changing it remaps all 54 vault
     * slots at once.
     */
    private final DataSlot page = DataSlot.standalone();
    private final DataSlot pages = DataSlot.standalone();
    private final DataSlot trash = DataSlot.standalone();

    public AngrbodaStorageMenu(int id, Inventory inventory) {
        this(id, inventory, new SimpleContainer(54), null);
    }

    public AngrbodaStorageMenu(int id, Inventory inventory, AngrbodaBlockEntity hub) {
        this(id, inventory, hub.storage(), hub);
    }

    private AngrbodaStorageMenu(int id, Inventory inventory, Container storage, @Nullable AngrbodaBlockEntity hub) {
        super(AllMenus.ANGRBODA_STORAGE.get(), id);
        this.storage = storage;
        this.hub = hub;
        // Integer division: a capacity of 162 gives 3 pages, and a capacity below 54 gives 0,
        // which pages() raises to 1.
        pages.set(hub == null ? 1 : hub.capacity() / 54);
        // The trash button is offered only while the hub has a trash module
        trash.set(hub != null && hub.modules(AngrbodaBlockEntity.Module.TRASH) > 0 ? 1 : 0);
        addDataSlot(page);
        addDataSlot(pages);
        addDataSlot(trash);

        Container view = hub == null ? storage : new PageView();
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                // Menu indices 0 to 53 are the vault view, laid out as 6 rows of 9 at 18-pixel
                // spacing.
                addSlot(new Slot(view, col + row * 9, 8 + col * 18, 18 + row * 18));
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 are the main inventory rows, menu indices 54 to 80.
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 140 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Inventory indices 0 to 8 are the hotbar, added last as menu indices 81 to 89.
            addSlot(new Slot(inventory, col, 8 + col * 18, 198));
        }
    }

    /**
     * The view over one page of the server's vault. {@link #getContainerSize} stays 54 so quick-move
     * can never spill into a page the player is not looking at.
     */
    private final class PageView implements Container {

        private int at(int slot) {
            // Maps a view slot to a vault slot: on page 2, slot 5 becomes 2 * 54 + 5 = 113.
            return page.get() * 54 + slot;
        }

        @Override public int getContainerSize() { return 54; }
        @Override public boolean isEmpty() {
            for (int i = 0; i < getContainerSize(); i++) {
                if (!getItem(i).isEmpty()) return false;
            }
            return true;
        }
        @Override public ItemStack getItem(int slot) { return storage.getItem(at(slot)); }
        @Override public ItemStack removeItem(int slot, int amount) { return storage.removeItem(at(slot), amount); }
        @Override public ItemStack removeItemNoUpdate(int slot) { return storage.removeItemNoUpdate(at(slot)); }
        @Override public void setItem(int slot, ItemStack stack) { storage.setItem(at(slot), stack); }
        @Override public void setChanged() { storage.setChanged(); }
        @Override public boolean stillValid(Player player) { return storage.stillValid(player); }
        /**
         * Clearing the view leaves the vault untouched.
         */
        @Override public void clearContent() {}
    }

    public int page() {
        return page.get();
    }

    public int pages() {
        // Keeps the count at least 1, so page 0 stays valid when the synced value is 0.
        return Math.max(1, pages.get());
    }

    public boolean hasTrash() {
        return trash.get() > 0;
    }

    /** Opens the vault over the given hub for the player. */
    public static void open(ServerPlayer player, AngrbodaBlockEntity hub) {
        player.openMenu(new SimpleMenuProvider(
                (id, inventory, p) -> new AngrbodaStorageMenu(id, inventory, hub),
                Component.translatable("fate_tensura_addon.angrboda.store_title")));
    }

    /** id 0 = previous page, id 1 = next page, id 2 = the connected trash bin. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == BUTTON_TRASH) {
            // The trash module is checked again here; on the client side, or with no hub, the
            // request is refused.
            if (hub == null || hub.modules(AngrbodaBlockEntity.Module.TRASH) <= 0
                    || !(player instanceof ServerPlayer serverPlayer)) {
                return false;
            }
            AngrbodaTrashMenu.open(serverPlayer, hub);
            return true;
        }
        if (hub != null) {
            // The page count is re-read from the hub, so a capacity change since opening is taken
            // into account before the bounds check.
            pages.set(hub.capacity() / 54);
        }
        int next = page.get() + (id == BUTTON_NEXT ? 1 : -1);
        // Moves past the first or last page are refused and the page stays where it was.
        if (next < 0 || next >= pages()) {
            return false;
        }
        page.set(next);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        int store = 54;
        if (index < store) {
            // From the vault, items fill menu slots 54 up to the end in reverse, so the hotbar is
            // tried before the main inventory.
            if (!moveItemStackTo(stack, store, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, store, false)) {
            return ItemStack.EMPTY;
        }
        // An emptied source slot is cleared through setByPlayer; otherwise the slot is marked
        // changed so the shrunken stack is saved.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // Without a hub the menu never closes on its own; with one, validity follows the hub
        // storage.
        return hub == null || storage.stillValid(player);
    }
}
