package org.cyvitix.fate_tensura_addon.magus.aozaki;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;

/**
 * Three regions, one screen: 24 piece slots, the player's own inventory, and the stand's
 * data. The piece slots accept only items that are puppet parts.
 */
public class PuppetStandMenu extends AbstractContainerMenu {
    /**
     * Piece slots sit in a four-column grid of 18-pixel cells, so the 24 pieces make six rows.
     */
    public static final int GRID_X = 8, GRID_Y = 16, GRID_COLS = 4;
    public static final int INV_X = 80, INV_Y = 196;

    private final Container pieces;
    private final ContainerData data;
    @org.jetbrains.annotations.Nullable
    private final PuppetStandBlockEntity stand;

    /** Client constructor — filled in from synced data. */
    public PuppetStandMenu(int id, Inventory inventory) {
        // 243 data values: three header fields read by task, progress and grade, plus ten per
        // piece slot (3 + 24 × 10).
        this(id, inventory, new SimpleContainer(24),
                new SimpleContainerData(243), null);
    }

    public PuppetStandMenu(int id, Inventory inventory, PuppetStandBlockEntity stand) {
        this(id, inventory, stand.pieces(), stand.data(), stand);
    }

    private PuppetStandMenu(int id, Inventory inventory, Container pieces, ContainerData data,
                            @org.jetbrains.annotations.Nullable PuppetStandBlockEntity stand) {
        super(AozakiItems.PUPPET_STAND_MENU.get(), id);
        this.pieces = pieces;
        this.data = data;
        this.stand = stand;
        // The client-side fallback container answers every per-slot read with 0; set the
        // first field of each slot to its default instead.
        if (stand == null) {
            for (int i = 0; i < 24; i++) {
                data.set(3 + i * 10, -2);
            }
        }

        // Menu slots 0–23 are the pieces, 24–50 the main inventory and 51–59 the hotbar;
        // quickMoveStack relies on this order.
        for (int i = 0; i < 24; i++) {
            addSlot(new Slot(pieces, i, GRID_X + i % GRID_COLS * 18, GRID_Y + i / GRID_COLS * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // Only stacks that partIn recognises fit, and nothing fits while the stand is
                    // busy.
                    return !busy() && PuppetWorkbenchBlockEntity.partIn(stack) != null;
                }

                @Override
                public boolean mayPickup(Player player) {
                    // Pieces stay in place while the stand is working.
                    return !busy();
                }

                @Override
                public int getMaxStackSize() {
                    // Each socket holds a single piece, and quickMoveStack also places one at a
                    // time.
                    return 1;
                }
            });
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, INV_X + col * 18, INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, INV_X + col * 18, INV_Y + 58));
        }
        // Syncs all 243 values to the client menu, which has no stand of its own.
        addDataSlots(data);
    }

    public org.cyvitix.fate_tensura_addon.magus.homunculus.HomunculusPlan.Task task() {
        // floorMod keeps the index inside the table even when the synced value is negative or too
        // large.
        return PuppetStandBlockEntity.TASKS[Math.floorMod(data.get(0),
                PuppetStandBlockEntity.TASKS.length)];
    }

    public int progress() {
        return data.get(1);
    }

    public boolean busy() {
        // A negative progress means idle; any value from 0 up means work is under way.
        return data.get(1) >= 0;
    }

    public int grade() {
        return data.get(2);
    }

    /** A socket's dial, as the screen sees it — the block entity's code for each setting. */
    public int adjust(int slot, int field) {
        // Three header fields, then ten per slot.
        return data.get(3 + slot * 10 + 2 + field);
    }

    public PuppetDesign design() {
        return PuppetStandBlockEntity.design(pieces, data);
    }

    @org.jetbrains.annotations.Nullable
    public String problem() {
        return design().problem(task(), grade());
    }

    /**
     * A piece's chosen mount as a button id: source in the thousands, frame plus one in
     * thirty-twos, mount in units. Ten thousand keeps the range clear of the adjust and
     * detach bands, so one handler serves all three.
     */
    public static int attachButton(int source, int frame, int mount) {
        // Example: source 2, frame 0, mount 5 gives 12037, and clickMenuButton decodes 2037 as 2,
        // 37 / 32 − 1 = 0 and 37 % 32 = 5. This only round-trips while mount is below 32 and
        // (frame + 1) × 32 + mount is below 1000.
        return 10000 + source * 1000 + (frame + 1) * 32 + mount;
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        // Only the server-side menu holds a stand, so button presses handled on the client do
        // nothing here.
        if (stand == null) return false;
        // Bands are tested from the top down: 10000 and up attach, 1500 to 9999 detach, 1000 to
        // 1499 adjust.
        if (buttonId == 0) {
            stand.nextTask();
        } else if (buttonId == 1 && player instanceof net.minecraft.server.level.ServerPlayer sp
                && sp.level() instanceof net.minecraft.server.level.ServerLevel level) {
            stand.begin(level, sp);
        } else if (buttonId >= 10000) {
            int v = buttonId - 10000;
            int rest = v % 1000;
            return stand.attach(player, this, v / 1000, rest / 32 - 1, rest % 32);
        } else if (buttonId >= 1500) {
            stand.detach(player, buttonId - 1500);
        } else if (buttonId >= 1000) {
            int v = buttonId - 1000;
            // Adjust ids are 1000 + slot × 20 + field, so 1045 means slot 2, field 5.
            stand.adjust(v / 20, v % 20);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index < 24) {
            // Pieces stay in place while the stand is working.
            if (busy() || !moveItemStackTo(stack, 24, slots.size(), true))
                return ItemStack.EMPTY;
        } else {
            boolean moved = false;
            // The first empty socket that accepts the stack gets one item split off it; the rest
            // stays in the player's slot.
            for (int i = 0; i < 24 && !moved; i++) {
                Slot target = slots.get(i);
                if (!target.hasItem() && target.mayPlace(stack)) {
                    target.set(stack.split(1));
                    moved = true;
                }
            }
            if (!moved) return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // && binds before ||, so the client copy is always valid. The server copy needs the stand
        // present and the player within 8 blocks (64 is 8 squared).
        return stand == null || !stand.isRemoved()
                && player.distanceToSqr(stand.getBlockPos().getCenter()) <= 64;
    }
}
