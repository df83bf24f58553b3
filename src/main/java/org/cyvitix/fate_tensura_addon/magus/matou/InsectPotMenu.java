/*
 * Backs the insect pot's screen with one food slot that accepts only rotten flesh, then the
 * player's 27 main and 9 hotbar slots, plus a synced ContainerData whose integer entries the
 * accessors read and decode. The server constructor binds the slot and data to the live pot block
 * entity. The client constructor uses a one-slot SimpleContainer and a blank SimpleContainerData
 * of InsectPotBlockEntity.DATA_COUNT entries, which addDataSlots keeps filled from the server.
 * Button clicks reach the pot only when one is bound, and shift-clicks move stacks between the
 * food slot and the player inventory.
 */
package org.cyvitix.fate_tensura_addon.magus.matou;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

public class InsectPotMenu extends AbstractContainerMenu {
    /**
     * Ids received by clickMenuButton; the screen must send these same numbers.
     */
    public static final int BUTTON_CYCLE = 0;
    public static final int BUTTON_EXTRACT = 1;
    public static final int BUTTON_TAKE_KIND = 2;
    /** The food slot, and where the player inventory renders in the pot's GUI. */
    public static final int FOOD_X = 9;
    public static final int FOOD_Y = 119;
    public static final int INV_X = 48;
    public static final int INV_Y = 152;

    /**
     * Read by index: 0 to 14 are single values or codes, and 15 onward hold one count per BugKind.
     */
    private final ContainerData data;
    @Nullable
    private final InsectPotBlockEntity pot;

    /** Client side: no pot, a dummy container, the displayed values arriving via the data sync. */
    public InsectPotMenu(int id, Inventory inventory) {
        this(id, inventory, new SimpleContainer(1), new SimpleContainerData(InsectPotBlockEntity.DATA_COUNT), null);
    }

    /** Server side: bound to the live pot. */
    public InsectPotMenu(int id, Inventory inventory, InsectPotBlockEntity pot) {
        this(id, inventory, pot.input(), pot.data(), pot);
    }

    private InsectPotMenu(int id, Inventory inventory, Container input, ContainerData data,
                          @Nullable InsectPotBlockEntity pot) {
        super((MenuType<?>) MagusBlocks.INSECT_POT_MENU.get(), id);
        this.data = data;
        this.pot = pot;

        // Added first, so it is slot index 0, which quickMoveStack relies on; player slots follow
        // at 1 to 36.
        addSlot(new Slot(input, 0, FOOD_X, FOOD_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.ROTTEN_FLESH);
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 skip the hotbar (0 to 8); for example, row 1 and
                // column 2 map to index 20, drawn at x 84 and y 170.
                addSlot(new Slot(inventory, col + row * 9 + 9, INV_X + col * 18, INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // The hotbar sits at y 210, 58 below INV_Y: the three main rows span 54 pixels,
            // leaving a 4-pixel gap.
            addSlot(new Slot(inventory, col, INV_X + col * 18, INV_Y + 58));
        }

        // Registers every data entry for syncing, so client accessors show server values.
        addDataSlots(data);
    }

    public int bugs() {
        return data.get(0);
    }

    public int capacity() {
        // Held to at least 1 even while the entry is still 0, such as on a client before the first
        // sync.
        return Math.max(1, data.get(1));
    }

    public int food() {
        return data.get(2);
    }

    public int power() {
        return data.get(3);
    }

    public int evolvePower() {
        return Math.max(1, data.get(4));
    }

    public int ready() {
        return data.get(5);
    }

    public int tier() {
        return data.get(9);
    }

    public boolean formed() {
        // Entry 7 packs flags, with bit 0 for formed and bit 1 for in-workshop; a value of 3 means
        // both.
        return (data.get(7) & 1) != 0;
    }

    public boolean inWorkshop() {
        return (data.get(7) & 2) != 0;
    }

    public int phaseProgress() {
        return data.get(8);
    }

    public int takeCount() {
        return data.get(11);
    }

    public int birthCost() {
        return data.get(13);
    }

    public int maxFood() {
        return Math.max(1, data.get(14));
    }

    /** Stored bugs of one exact kind. */
    public int ready(BugKind kind) {
        // Counts are stored in ordinal order from entry 15, so a kind with ordinal 2 reads entry
        // 17; the data needs an entry for every kind.
        return data.get(15 + kind.ordinal());
    }

    /** Children of the breeding kind whose tier matches the pot's tier. */
    public List<BugKind> evolutions() {
        List<BugKind> out = new ArrayList<>();
        for (BugKind kind : breedingKind().children()) {
            if (kind.tier() == tier()) {
                out.add(kind);
            }
        }
        return out;
    }

    /** The kind being bred, {@link BugKind#LARVA} when unset. */
    public BugKind breedingKind() {
        int c = data.get(12);
        // Kinds are stored one-based, so 0 means unset: a code of 1 gives values()[0], and a code
        // that is negative or past the last kind falls back to LARVA.
        return c > 0 && c <= BugKind.values().length ? BugKind.values()[c - 1] : BugKind.LARVA;
    }

    /** The kind the pot hands out, {@code null} when unset. */
    @Nullable
    public BugKind takeKind() {
        int c = data.get(10);
        // Same one-based code as breedingKind, but an unset or out-of-range code gives null.
        return c > 0 && c <= BugKind.values().length ? BugKind.values()[c - 1] : null;
    }

    /** The chosen evolution, {@code null} when none. */
    @Nullable
    public BugKind choice() {
        int c = data.get(6);
        return c > 0 && c <= BugKind.values().length ? BugKind.values()[c - 1] : null;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Client menus have no pot, so every button is refused there.
        if (pot == null) {
            return false;
        }
        if (id == BUTTON_CYCLE) {
            pot.cycleChoice();
        } else if (id == BUTTON_EXTRACT && player instanceof ServerPlayer serverPlayer) {
            pot.extract(serverPlayer);
        } else if (id == BUTTON_TAKE_KIND) {
            pot.cycleTake();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index == 0) {
            // Moves from the food slot into slots 1 to the end, scanning backwards so the hotbar
            // fills first.
            if (!moveItemStackTo(stack, 1, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (stack.is(Items.ROTTEN_FLESH)) {
            if (!moveItemStackTo(stack, 0, 1, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Only rotten flesh can go into the food slot; other stacks stay put and return EMPTY.
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            // A fully moved stack leaves the slot cleared; a partial move only marks it changed.
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 blocks squared; a client menu with no pot always stays valid.
        return pot == null || player.distanceToSqr(pot.getBlockPos().getCenter()) <= 64;
    }
}
