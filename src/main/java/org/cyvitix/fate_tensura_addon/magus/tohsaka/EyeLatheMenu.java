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

/** The Eye Lathe: the stone and the chrysoberyl, the eye they are cut into, and the cut button. */
public class EyeLatheMenu extends AbstractContainerMenu {

    public static final int BUTTON_CUT = 0;

    /** Slots 0 and 1 are the stones and 2 the eye; the player inventory follows. */
    private static final int SLOTS = EyeLatheBlockEntity.SLOTS_IN + 1;

    private final ContainerData data;
    @Nullable private final EyeLatheBlockEntity lathe;

    /**
     * The client-side constructor. Its containers are placeholders filled by slot and data sync,
     * and `lathe` stays null.
     */
    public EyeLatheMenu(int id, Inventory inventory) {
        this(id, inventory, new SimpleContainer(SLOTS), new SimpleContainerData(3), null);
    }

    public EyeLatheMenu(int id, Inventory inventory, EyeLatheBlockEntity lathe) {
        this(id, inventory, lathe.items(), lathe.data(), lathe);
    }

    private EyeLatheMenu(int id, Inventory inventory, Container items, ContainerData data,
                         @Nullable EyeLatheBlockEntity lathe) {
        super(TohsakaItems.EYE_LATHE_MENU.get(), id);
        this.data = data;
        this.lathe = lathe;

        // Each input slot takes only what the lathe would cut with, so a stone cannot land in the
        // chrysoberyl's place.
        addSlot(new Slot(items, EyeLatheBlockEntity.SLOT_STONE, 30, 35) {
            @Override public boolean mayPlace(ItemStack stack) { return EyeLatheBlockEntity.eyeOf(stack) != null; }
        });
        addSlot(new Slot(items, EyeLatheBlockEntity.SLOT_CHRYSOBERYL, 48, 35) {
            @Override public boolean mayPlace(ItemStack stack) { return EyeLatheBlockEntity.chrysoberyl(stack); }
        });
        addSlot(new Slot(items, EyeLatheBlockEntity.SLOT_OUT, 134, 35) {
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
        // `lathe` is null on the client, so only the server starts the cut.
        if (id == BUTTON_CUT && lathe != null && player instanceof ServerPlayer serverPlayer) {
            lathe.cut(serverPlayer);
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
            // Lathe stacks go to the player inventory, filling from the end.
            if (!this.moveItemStackTo(stack, SLOTS, slots.size(), true)) return ItemStack.EMPTY;
        } else {
            // A cuttable stone goes to the stone slot, a chrysoberyl to its own; anything else
            // stays put. A stone that is also a chrysoberyl tries the stone slot first.
            boolean moved = EyeLatheBlockEntity.eyeOf(stack) != null
                    && this.moveItemStackTo(stack, EyeLatheBlockEntity.SLOT_STONE, EyeLatheBlockEntity.SLOT_STONE + 1, false);
            if (!moved && EyeLatheBlockEntity.chrysoberyl(stack)) {
                moved = this.moveItemStackTo(stack, EyeLatheBlockEntity.SLOT_CHRYSOBERYL,
                        EyeLatheBlockEntity.SLOT_CHRYSOBERYL + 1, false);
            }
            if (!moved) return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 blocks squared. The client menu has no lathe and is always valid.
        return lathe == null || (!lathe.isRemoved()
                && player.distanceToSqr(lathe.getBlockPos().getCenter()) < 64);
    }
}
