/*
 * Shows a bench as a menu of four inputs in a two-by-two grid, an output that refuses placed
 * items, and then the player's 27 storage slots and 9 hotbar slots, in that slot order. The client
 * constructor starts from a blank container and blank data, which synced values later fill. The
 * accessors read data indices 0 to 4 as the bench exposes them, and the catalogue follows the
 * synced kind. On the server, button 100 starts carving and any other in-range id selects that
 * catalogue entry.
 */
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
 * One screen, both benches: the bench's kind arrives in the synced data, and the menu reads
 * the catalogue from it.
 *
 * Quick-move from the inputs or the output goes to the player; back from the player only goes
 * to the inputs, never the output.
 */
public class PuppetWorkbenchMenu extends AbstractContainerMenu {
    /**
     * Checked before the catalogue range, so it wins over any catalogue index of the same value.
     */
    public static final int BUTTON_CARVE = 100;
    /** Screen positions. */
    public static final int IN_X = 116, IN_Y = 60, OUT_X = 188, OUT_Y = 69;
    public static final int INV_X = 26, INV_Y = 124;

    private final Container items;
    private final ContainerData data;
    @org.jetbrains.annotations.Nullable
    private final PuppetWorkbenchBlockEntity bench;

    public PuppetWorkbenchMenu(int id, Inventory inventory) {
        this(id, inventory, new SimpleContainer(PuppetWorkbenchBlockEntity.SLOTS),
                new SimpleContainerData(PuppetWorkbenchBlockEntity.DATA_COUNT), null);
    }

    public PuppetWorkbenchMenu(int id, Inventory inventory, PuppetWorkbenchBlockEntity bench) {
        this(id, inventory, bench.items(), bench.data(), bench);
    }

    private PuppetWorkbenchMenu(int id, Inventory inventory, Container items,
                                ContainerData data, @org.jetbrains.annotations.Nullable PuppetWorkbenchBlockEntity bench) {
        super(AozakiItems.PUPPET_WORKBENCH_MENU.get(), id);
        this.items = items;
        this.data = data;
        this.bench = bench;

        for (int i = 0; i < PuppetWorkbenchBlockEntity.INPUTS; i++) {
            // Slot i sits at column i mod 2 and row i div 2; for example, input 3 is at (IN_X +
            // 18, IN_Y + 18).
            addSlot(new Slot(items, i, IN_X + i % 2 * 18, IN_Y + i / 2 * 18));
        }
        addSlot(new Slot(items, PuppetWorkbenchBlockEntity.OUTPUT, OUT_X, OUT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Results only leave the output; nothing can be placed there by hand or by
                // quick-move.
                return false;
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Storage slots 9 to 35 become menu slots 5 to 31, and the hotbar, 58 pixels below
                // the first storage row, becomes menu slots 32 to 40.
                addSlot(new Slot(inventory, col + row * 9 + 9, INV_X + col * 18, INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, INV_X + col * 18, INV_Y + 58));
        }
        // Registering the data makes the bench's five values sync to the client copy read by the
        // accessors below.
        addDataSlots(data);
    }

    public int kind() {
        return data.get(4);
    }

    public java.util.List<? extends Carving> catalogue() {
        return Carving.catalogue(kind());
    }

    public Carving selected() {
        return Carving.at(kind(), data.get(0));
    }

    public int progress() {
        return data.get(1);
    }

    public boolean busy() {
        return data.get(1) >= 0;
    }

    public int grade() {
        return data.get(2);
    }

    @org.jetbrains.annotations.Nullable
    public Carving carving() {
        int i = data.get(3);
        // -1 while idle, or any index outside the catalogue, gives null.
        return i >= 0 && i < catalogue().size() ? catalogue().get(i) : null;
    }

    public Container items() {
        return items;
    }

    /** Why the selected carving cannot start, or null. */
    @org.jetbrains.annotations.Nullable
    public String problem() {
        return PuppetWorkbenchBlockEntity.problem(items, selected(), grade());
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The client-side menu has no bench, so it never handles buttons itself.
        if (bench == null) return false;
        if (id == BUTTON_CARVE && player instanceof net.minecraft.server.level.ServerPlayer sp
                && sp.level() instanceof net.minecraft.server.level.ServerLevel level) {
            bench.begin(level, sp);
        } else if (id >= 0 && id < catalogue().size()) {
            bench.select(id);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();

        // Menu slots below 5 belong to the bench; everything from 5 up is the player's.
        int own = PuppetWorkbenchBlockEntity.SLOTS;
        if (index < own) {
            // From the bench, output included: into the player's inventory.
            if (!moveItemStackTo(stack, own, this.slots.size(), true)) return ItemStack.EMPTY;
        } else {
            // From the player: inputs only, never the output.
            if (!moveItemStackTo(stack, 0, PuppetWorkbenchBlockEntity.INPUTS, false)) return ItemStack.EMPTY;
        }
        // A stack that has been fully moved clears the source slot; one partly moved keeps the
        // rest and marks the slot changed.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client copy is always valid; on the server the bench must still exist and be within
        // 8 blocks, since 64 is the squared distance.
        return bench == null || !bench.isRemoved()
                && player.distanceToSqr(bench.getBlockPos().getCenter()) <= 64;
    }
}
