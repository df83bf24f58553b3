package org.cyvitix.fate_tensura_addon.block.steam;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.registry.menu.AllMenus;
import org.jetbrains.annotations.Nullable;

/**
 * Angrboda's trash bin: the 27 slots of the Trash module's filter, laid out like a single chest.
 * Whatever sits here marks its item as trash, and the engine dumps that item from its vault. It is
 * reached from the vault's trash button, and its Back button returns there.
 */
public class AngrbodaTrashMenu extends AbstractContainerMenu {

    public static final int BUTTON_BACK = 0;

    private final Container trash;
    @Nullable
    private final AngrbodaBlockEntity hub;

    public AngrbodaTrashMenu(int id, Inventory inventory) {
        // Client-side constructor: a blank filter with no hub, whose contents arrive through menu
        // sync.
        this(id, inventory, new SimpleContainer(AngrbodaBlockEntity.TRASH_SLOTS), null);
    }

    public AngrbodaTrashMenu(int id, Inventory inventory, AngrbodaBlockEntity hub) {
        this(id, inventory, hub.trashFilter(), hub);
    }

    private AngrbodaTrashMenu(int id, Inventory inventory, Container trash, @Nullable AngrbodaBlockEntity hub) {
        super(AllMenus.ANGRBODA_TRASH.get(), id);
        this.trash = trash;
        this.hub = hub;
        // Menu slots 0 to 26 are the filter, three rows under the title.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(trash, col + row * 9, 8 + col * 18, 18 + row * 18));
            }
        }
        // Player inventory is menu slots 27 to 53 and the hotbar 54 to 62, placed as in a
        // three-row chest.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 85 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 143));
        }
    }

    /** Opens the trash bin of the given hub for the player. */
    public static void open(ServerPlayer player, AngrbodaBlockEntity hub) {
        player.openMenu(new SimpleMenuProvider(
                (id, inventory, p) -> new AngrbodaTrashMenu(id, inventory, hub),
                Component.translatable("fate_tensura_addon.angrboda.trash.title")));
    }

    /** id 0 = back to the vault. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id != BUTTON_BACK || hub == null || !(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        AngrbodaStorageMenu.open(serverPlayer, hub);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // Shift-clicking from the bin fills the player inventory from the hotbar end;
        // shift-clicking from the inventory goes into the bin.
        int bin = AngrbodaBlockEntity.TRASH_SLOTS;
        if (index < bin) {
            if (!moveItemStackTo(stack, bin, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, bin, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // A client-side menu without a hub is always valid. The server uses the vault's reach,
        // ten blocks from the engine block, and closes once the engine is gone.
        return hub == null || hub.storage().stillValid(player);
    }
}
