package org.cyvitix.fate_tensura_addon.magus.tohsaka;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.registry.magus.TohsakaItems;
import org.jetbrains.annotations.Nullable;

/** The Jewel Crucible: three jewels in a row, the greater jewel they fuse into, and the fuse button. */
public class JewelCrucibleMenu extends AbstractContainerMenu {

    public static final int BUTTON_FUSE = 0;

    /** Slots 0–2 are the jewels and 3 the greater jewel; the player inventory follows. */
    private static final int SLOTS = JewelCrucibleBlockEntity.SLOTS_IN + 1;

    private final ContainerData data;
    @Nullable private final JewelCrucibleBlockEntity crucible;

    /**
     * The client-side constructor. Its containers are placeholders filled by slot and data sync,
     * and `crucible` stays null.
     */
    public JewelCrucibleMenu(int id, Inventory inventory) {
        this(id, inventory, new SimpleContainer(SLOTS), new SimpleContainerData(3), null);
    }

    public JewelCrucibleMenu(int id, Inventory inventory, JewelCrucibleBlockEntity crucible) {
        this(id, inventory, crucible.items(), crucible.data(), crucible);
    }

    private JewelCrucibleMenu(int id, Inventory inventory, Container items, ContainerData data,
                              @Nullable JewelCrucibleBlockEntity crucible) {
        super(TohsakaItems.JEWEL_CRUCIBLE_MENU.get(), id);
        this.data = data;
        this.crucible = crucible;

        // The three jewels sit left of the fusing bar, the greater jewel right of it.
        for (int i = 0; i < JewelCrucibleBlockEntity.SLOTS_IN; i++) {
            addSlot(new Slot(items, i, 26 + i * 18, 35) {
                @Override public boolean mayPlace(ItemStack stack) { return Gems.kind(stack) != null; }
            });
        }
        addSlot(new Slot(items, JewelCrucibleBlockEntity.SLOT_OUT, 134, 35) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9–35 are the main grid; 0–8 below are the hotbar.
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }

        addDataSlots(data);
    }

    public int progress() { return data.get(0); }
    public int duration() { return Math.max(1, data.get(1)); }
    /** Index 2 holds the kind being fused, or −1 while idle. */
    public boolean cutting() { return data.get(2) >= 0; }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // `crucible` is null on the client, so only the server starts the fusing.
        if (id == BUTTON_FUSE && crucible != null && player instanceof ServerPlayer serverPlayer) {
            crucible.cut(serverPlayer);
            return true;
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index < SLOTS) {
            // Crucible stacks go to the player inventory, filling from the end.
            if (!this.moveItemStackTo(stack, SLOTS, slots.size(), true)) return ItemStack.EMPTY;
        } else if (Gems.kind(stack) == null
                || !this.moveItemStackTo(stack, 0, JewelCrucibleBlockEntity.SLOTS_IN, false)) {
            // Only gems go in, into the first jewel slot that takes them.
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 blocks squared. The client menu has no crucible and is always valid.
        return crucible == null || (!crucible.isRemoved()
                && player.distanceToSqr(crucible.getBlockPos().getCenter()) < 64);
    }
}
