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

/** The Jewel Workbench: the raw gem on the left, the cut jewel on the right, and the cut button. */
public class JewelWorkbenchMenu extends AbstractContainerMenu {

    public static final int BUTTON_CUT = 0;

    /** Slots 0 and 1 are the bench's; the player inventory follows from index 2. */
    private static final int SLOTS = 2;

    private final ContainerData data;
    @Nullable private final JewelWorkbenchBlockEntity bench;

    /**
     * The client-side constructor. Its containers are placeholders filled by slot and data sync,
     * and `bench` stays null.
     */
    public JewelWorkbenchMenu(int id, Inventory inventory) {
        this(id, inventory, new SimpleContainer(SLOTS), new SimpleContainerData(3), null);
    }

    public JewelWorkbenchMenu(int id, Inventory inventory, JewelWorkbenchBlockEntity bench) {
        this(id, inventory, bench.items(), bench.data(), bench);
    }

    private JewelWorkbenchMenu(int id, Inventory inventory, Container items, ContainerData data,
                               @Nullable JewelWorkbenchBlockEntity bench) {
        super(TohsakaItems.JEWEL_WORKBENCH_MENU.get(), id);
        this.data = data;
        this.bench = bench;

        // The gem sits left of the cutting gauge and the jewel right of it, level with the gauge.
        addSlot(new Slot(items, JewelWorkbenchBlockEntity.SLOT_IN, 44, 35) {
            @Override public boolean mayPlace(ItemStack stack) { return Gems.kind(stack) != null; }
        });
        addSlot(new Slot(items, JewelWorkbenchBlockEntity.SLOT_OUT, 116, 35) {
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
    /** Index 2 holds the kind being cut, or −1 while idle. */
    public boolean cutting() { return data.get(2) >= 0; }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // `bench` is null on the client, so only the server starts the cut.
        if (id == BUTTON_CUT && bench != null && player instanceof ServerPlayer serverPlayer) {
            bench.cut(serverPlayer);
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
            // Bench stacks go to the player inventory, filling from the end.
            if (!this.moveItemStackTo(stack, SLOTS, slots.size(), true)) return ItemStack.EMPTY;
        } else if (Gems.kind(stack) == null
                || !this.moveItemStackTo(stack, JewelWorkbenchBlockEntity.SLOT_IN, JewelWorkbenchBlockEntity.SLOT_IN + 1, false)) {
            // Only gems go in, and only into the input slot.
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 blocks squared. The client menu has no bench and is always valid.
        return bench == null || (!bench.isRemoved()
                && player.distanceToSqr(bench.getBlockPos().getCenter()) < 64);
    }
}
