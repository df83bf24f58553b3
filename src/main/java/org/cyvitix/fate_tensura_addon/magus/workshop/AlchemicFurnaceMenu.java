package org.cyvitix.fate_tensura_addon.magus.workshop;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * The Alchemic Furnace's container: 4 material slots, a catalyst, the result slot, and the player's
 * inventory. Holds no logic beyond that — the furnace block entity does the work — so it resolves
 * the block entity itself and stashes it for the client screen.
 */
public class AlchemicFurnaceMenu extends AbstractContainerMenu {

    /** Menu-button ids: switch the recipe selection and press the two big actions. */
    public static final int BUTTON_PREV = 0, BUTTON_NEXT = 1, BUTTON_INFUSE = 2, BUTTON_MAKE = 3;

    @Nullable
    private final AlchemicFurnaceBlockEntity furnace;   // present for the client screen + server validity

    /** Client side: look up the furnace block entity at the position the open packet carries. */
    public AlchemicFurnaceMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, new SimpleContainer(6), clientFurnace(buf.readBlockPos()));
    }

    /** Server side: wired to the live furnace's shared item handler. */
    public AlchemicFurnaceMenu(int id, Inventory inventory, AlchemicFurnaceBlockEntity furnace) {
        this(id, inventory, furnace.items(), furnace);
    }

    @Nullable
    private static AlchemicFurnaceBlockEntity clientFurnace(BlockPos pos) {
        // The dist check keeps the Minecraft client class off the dedicated-server path. With no
        // client level, or no furnace at the position, the menu still opens but has a null
        // furnace.
        if (FMLEnvironment.dist == Dist.CLIENT && Minecraft.getInstance().level != null
                && Minecraft.getInstance().level.getBlockEntity(pos) instanceof AlchemicFurnaceBlockEntity f) {
            return f;
        }
        return null;
    }

    /**
     * The slot order fixes the indices: 0–3 are materials, 4 is the catalyst, 5 is the result,
     * 6–32 are the inventory and 33–41 the hotbar. quickMoveStack and its "index < 6" test depend
     * on this order.
     */
    private AlchemicFurnaceMenu(int id, Inventory inventory, Container items, @Nullable AlchemicFurnaceBlockEntity furnace) {
        super(MagusBlocks.ALCHEMIC_FURNACE_MENU.get(), id);
        this.furnace = furnace;

        // The 4 material slots, in the 2×2 block on the left.
        int[][] in = {{8, 17}, {26, 17}, {8, 35}, {26, 35}};
        for (int i = 0; i < 4; i++) {
            addSlot(new Slot(items, i, in[i][0], in[i][1]));
        }
        // The catalyst below the inputs; the result slot to the far right.
        addSlot(new Slot(items, 4, 17, 55));
        addSlot(new Slot(items, 5, 152, 55) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;   // result slot is take-only
            }
        });

        // Player inventory + hotbar, screen-local so the screen can offset them to its own origin.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
    }

    @Nullable
    public AlchemicFurnaceBlockEntity furnace() {
        return furnace;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only the server acts on buttons. A client-side call, or a menu without a furnace,
        // reports the click as not handled.
        if (furnace == null || !(player instanceof ServerPlayer p)) {
            return false;
        }
        switch (id) {
            case BUTTON_PREV -> furnace.select(-1);
            case BUTTON_NEXT -> furnace.select(1);
            case BUTTON_INFUSE -> furnace.infuse(p);
            case BUTTON_MAKE -> furnace.order();
            default -> {
                return false;
            }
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
        // Indices 0–5 are the furnace's own slots, so anything there goes back to the player's
        // inventory, filling the hotbar first.
        if (index < 6) {
            // furnace → inventory
            if (!moveItemStackTo(stack, 6, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 0, 4, false)) {
            // only the 4 material slots are targets
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // && binds tighter than ||, so a null furnace is always valid. 64.0 is 8 blocks, squared.
        return furnace == null || !furnace.isRemoved()
                && player.distanceToSqr(furnace.getBlockPos().getCenter()) < 64.0;
    }
}
