/*
 * Builds the screen logic for a forge ledger block entity by adding nine ordinary repair slots,
 * six read-only template slots and the 36 player inventory slots, in that order, so indices 0–8,
 * 9–14 and 15–50 form the three ranges. On the server, clicking a template slot hands the carried
 * stack to the ledger as that line's template, and menu buttons adjust that line's count. The six
 * counts reach the client through data slots: on the server they are read live from the ledger,
 * and on the client they sit in a plain array filled by sync.
 */
package org.cyvitix.fate_tensura_addon.magus.work;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * Menu of the forge ledger: a 3x3 repair grid, six order ghost slots with
 * their counts, and the player inventory.
 */
public class ForgeLedgerMenu extends AbstractContainerMenu {
    /** Ghost column position. */
    public static final int ORDER_X = 8;
    /**
     * Template rows start here and are 19px apart, so row i is at ORDER_Y + i*19 (row 5 at 113).
     */
    public static final int ORDER_Y = 18;
    /** 3x3 repair grid on a 18px pitch. */
    public static final int REPAIR_X = 116;
    /**
     * Grid cell i sits at column i%3 and row i/3, so cell 8 lands at (152, 54).
     */
    public static final int REPAIR_Y = 18;
    /** Top of the player inventory rows. */
    public static final int INV_Y = 140;
    /** Count-editor deltas: [-10][-1][+1][+10]. */
    public static final int[] STEPS = {-10, -1, 1, 10};

    /**
     * Null on the client when no forge ledger block entity is at the sent position; methods then
     * use local placeholder containers or skip ledger work.
     */
    @Nullable
    private final ForgeLedgerBlockEntity ledger;
    private final ContainerData counts;
    /**
     * ghostStart is inclusive and ghostEnd exclusive; because the nine repair slots come first,
     * they are 9 and 15.
     */
    private final int ghostStart, ghostEnd;

    /**
     * Client-side constructor: the opening packet carries the ledger position, which is looked up
     * in the client's own level.
     */
    public ForgeLedgerMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, clientLedger(inventory, buf.readBlockPos()));
    }

    @Nullable
    private static ForgeLedgerBlockEntity clientLedger(Inventory inventory, BlockPos pos) {
        return inventory.player.level().getBlockEntity(pos) instanceof ForgeLedgerBlockEntity l ? l : null;
    }

    public ForgeLedgerMenu(int id, Inventory inventory, @Nullable ForgeLedgerBlockEntity ledger) {
        super(MagusBlocks.FORGE_LEDGER_MENU.get(), id);
        this.ledger = ledger;

        // Without a ledger, empty local containers of the same sizes keep slot indices identical
        // to the server menu, so click packets line up.
        Container repairs = ledger != null ? ledger.repairs() : new SimpleContainer(9);
        Container templates = ledger != null ? ledger.templates() : new SimpleContainer(6);
        for (int i = 0; i < 9; i++) addSlot(new Slot(repairs, i, REPAIR_X + (i % 3) * 18, REPAIR_Y + (i / 3) * 18));
        ghostStart = slots.size();
        // Template slots refuse both placing and pickup, so vanilla moves never change them;
        // clicked handles them instead.
        for (int i = 0; i < 6; i++) addSlot(new Slot(templates, i, ORDER_X, ORDER_Y + i * 19) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
            @Override public boolean mayPickup(Player player) { return false; }
        });
        ghostEnd = slots.size();
        // Main inventory rows use inventory indices 9–35; the hotbar (0–8) sits below them at y
        // 198, which is INV_Y + 58.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, INV_Y + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 198));

        // On the server the data reads counts straight from the ledger and ignores writes, so each
        // sync sends current values; on the client, or without a ledger, a SimpleContainerData
        // stores what arrives.
        this.counts = ledger != null && !inventory.player.level().isClientSide ? new ContainerData() {
            @Override public int get(int i) { return ledger.count(i); }
            @Override public void set(int i, int v) {}
            @Override public int getCount() { return 6; }
        } : new SimpleContainerData(6);
        addDataSlots(counts);
    }

    public int count(int line) { return counts.get(line); }
    @Nullable public ForgeLedgerBlockEntity ledger() { return ledger; }

    /** Ghost slots take a copy of the carried item as their template. */
    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Ghost-slot clicks never reach the vanilla handler, so the carried stack stays in hand;
        // the template is written only on the server.
        if (slotId >= ghostStart && slotId < ghostEnd) {
            if (ledger != null && !player.level().isClientSide)
                ledger.setTemplate(slotId - ghostStart, getCarried());
            return;
        }
        super.clicked(slotId, button, clickType, player);
    }

    /** Encoded as line*4+direction: [-10][-1][+1][+10]. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Valid ids are 0–23: six lines times four steps.
        if (ledger == null || id < 0 || id >= 24) return false;
        int line = id / 4;
        // Lines without a template refuse count changes.
        if (ledger.templates().getItem(line).isEmpty()) return false;
        ledger.setCount(line, ledger.count(line) + STEPS[id % 4]);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        // Returning EMPTY for ghost or empty slots ends the caller's shift-click loop.
        if ((index >= ghostStart && index < ghostEnd) || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem(), copy = stack.copy();
        // Repair-grid stacks go to the player inventory, filled from the hotbar end backwards;
        // inventory stacks go into the repair grid. Both ranges skip the ghost slots.
        if (index < ghostStart) {
            if (!moveItemStackTo(stack, ghostEnd, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, ghostStart, false)) return ItemStack.EMPTY;
        // An emptied source slot is cleared; a partial move just marks the slot changed.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // A menu without a ledger stays open; otherwise it closes once the block entity is removed
        // or the player is 8 or more blocks from its centre (squared distance 64).
        return ledger == null || (!ledger.isRemoved() && player.distanceToSqr(ledger.getBlockPos().getCenter()) < 64);
    }
}
