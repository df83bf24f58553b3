/*
 * Backs the forge's container screen: gem slots on a circle around a central output slot, then the
 * player's inventory, plus three synced numbers read through poured, cost and forging. The
 * block-entity constructor shares the forge's own container and data. The client constructor
 * builds an empty container and data of the same sizes, which the server sync then fills.
 * Shift-click moves items between the forge slots and the inventory, and the forge button reaches
 * the block entity only on the server.
 */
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

/** The Kaleidoscope circle: six gem slots on a ring (ring position = element), output, pour bar. */
public class KaleidoscopeForgeMenu extends AbstractContainerMenu {

    public static final int BUTTON_FORGE = 0;
    public static final int CENTRE_X = 72;
    public static final int CENTRE_Y = 50;
    public static final int RING = 36;

    /**
     * Forge slots are added first (stones, then output), so menu indices below SLOTS are the
     * forge's and the rest belong to the player.
     */
    private static final int SLOTS = KaleidoscopeForgeBlockEntity.STONES + 1;

    private final ContainerData data;
    /**
     * Null on the client, which makes the forge button do nothing and stillValid always pass
     * there.
     */
    @Nullable private final KaleidoscopeForgeBlockEntity forge;

    public KaleidoscopeForgeMenu(int id, Inventory inventory) {
        this(id, inventory, new SimpleContainer(SLOTS), new SimpleContainerData(3), null);
    }

    public KaleidoscopeForgeMenu(int id, Inventory inventory, KaleidoscopeForgeBlockEntity forge) {
        this(id, inventory, forge.items(), forge.data(), forge);
    }

    private KaleidoscopeForgeMenu(int id, Inventory inventory, Container items, ContainerData data,
                                  @Nullable KaleidoscopeForgeBlockEntity forge) {
        super(TohsakaItems.KALEIDOSCOPE_FORGE_MENU.get(), id);
        this.data = data;
        this.forge = forge;

        for (int i = 0; i < KaleidoscopeForgeBlockEntity.STONES; i++) {
            // The angle starts at -π/2, the top of the circle, and grows clockwise on screen
            // because y points down; slot 0 lands at (72 + 0, 50 - 36) = (72, 14).
            double a = -Math.PI / 2 + (i * Math.PI * 2.0 / KaleidoscopeForgeBlockEntity.STONES);
            final int slot = i;
            addSlot(new Slot(items, i,
                    CENTRE_X + (int) Math.round(Math.cos(a) * RING),
                    CENTRE_Y + (int) Math.round(Math.sin(a) * RING)) {
                @Override public boolean mayPlace(ItemStack stack) {
                    return KaleidoscopeForgeBlockEntity.fits(slot, stack);
                }
                // Each ring slot holds a single gem.
                @Override public int getMaxStackSize() { return 1; }
            });
        }
        addSlot(new Slot(items, KaleidoscopeForgeBlockEntity.SLOT_OUT, CENTRE_X, CENTRE_Y) {
            // The output slot only lets items be taken out.
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory indices 9 to 35 go in three rows below the circle; the hotbar, 0
                // to 8, follows at y 164.
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 106 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 164));
        }

        // Registers the three values so the server sends their changes to the client.
        addDataSlots(data);
    }

    public int poured() { return data.get(0); }
    /**
     * Never below 1, so a cost of zero in the data reads as 1.
     */
    public int cost() { return Math.max(1, data.get(1)); }
    public boolean forging() { return data.get(2) > 0; }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Acts only for the forge button id, on the server, with a block entity present; every
        // other case returns false.
        if (id == BUTTON_FORGE && forge != null && player instanceof ServerPlayer serverPlayer) {
            forge.forge(serverPlayer);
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
            // From a forge slot into the player section, filled starting from the end.
            if (!this.moveItemStackTo(stack, SLOTS, slots.size(), true)) return ItemStack.EMPTY;
        } else {
            boolean moved = false;
            // Tries the stone slots in ring order and stops at the first empty one that accepts
            // the stack; since the slot holds 1, a single item moves and the rest stays in the
            // inventory.
            for (int i = 0; i < KaleidoscopeForgeBlockEntity.STONES && !moved; i++) {
                if (KaleidoscopeForgeBlockEntity.fits(i, stack) && !slots.get(i).hasItem()) {
                    moved = this.moveItemStackTo(stack, i, i + 1, false);
                }
            }
            // Nothing fit, or every matching slot was full, so the stack stays where it was.
            if (!moved) return ItemStack.EMPTY;
        }
        // Returning the copy makes the caller repeat the quick move until this returns empty.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // Requires the block entity not removed and the player within 8 blocks of the block centre
        // (64 is 8 squared).
        return forge == null || (!forge.isRemoved()
                && player.distanceToSqr(forge.getBlockPos().getCenter()) < 64);
    }
}
