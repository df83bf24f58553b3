package org.cyvitix.fate_tensura_addon.magus.workshop;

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

import org.cyvitix.fate_tensura_addon.ability.magecraft.healing.HealingMagecraftSkill;
import org.cyvitix.fate_tensura_addon.item.magus.CircuitItem;
import org.cyvitix.fate_tensura_addon.magus.homunculus.HomunculusPlan;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * The cultivation tank's container: 4 input slots (matter, the plan being grown, the circuits, and
 * the cores) plus the player's inventory. Reads the machine's state through a synced
 * {@link ContainerData} so the screen can draw the gauges and the grow clock.
 *
 * <p>While the tank is locked the plan slot is sealed: nothing can be placed in or taken from it.
 */
public class CultivationTankMenu extends AbstractContainerMenu {

    public static final int BUTTON_INFUSE = 0;
    /** Creative only: finish the cultivation at once. */
    public static final int BUTTON_CREATIVE_FINISH = 1;

    private final ContainerData data;
    @Nullable
    private final CultivationTankBlockEntity tank;  // null on the client, which rebuilds from data

    /** Client side: from the open-screen packet. */
    public CultivationTankMenu(int id, Inventory inventory) {
        // The 4 slots and 13 data values must match the tank's input() and data(). The accessors
        // below read indices 0–12.
        this(id, inventory, new SimpleContainer(4),
                new SimpleContainerData(13), null);
    }

    /** Server side: mirrors the live block entity. */
    public CultivationTankMenu(int id, Inventory inventory, CultivationTankBlockEntity tank) {
        this(id, inventory, tank.input(), tank.data(), tank);
    }

    private CultivationTankMenu(int id, Inventory inventory, Container input, ContainerData data,
                                @Nullable CultivationTankBlockEntity tank) {
        // Slot indices: 0 matter, 1 plan, 2 circuits, 3 cores, then 4–39 for the player.
        // quickMoveStack and plan() depend on these.
        super(MagusBlocks.CULTIVATION_TANK_MENU.get(), id);
        this.data = data;
        this.tank = tank;

        // The input slots: matter, plan, circuits, cores.
        addSlot(new Slot(input, 0, 26, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(HealingMagecraftSkill.BIOLOGIC_MATTER)
                        || stack.is(MagusBlocks.REPLICATING_MEAT.get());
            }
        });
        addSlot(new Slot(input, 1, 26, 15) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // The lock is checked here as well as in mayPickup, so a locked tank refuses a new
                // plan too.
                return stack.is(MagusBlocks.HOMUNCULUS_PLAN.get()) && !locked();
            }

            @Override
            public boolean mayPickup(Player player) {
                return !locked();       // the plan waits in the tank until the infusion ends
            }

            @Override
            public int getMaxStackSize() {
                return 1;               // one plan at a time
            }
        });
        addSlot(new Slot(input, 2, 26, 55) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof CircuitItem;
            }
        });
        addSlot(new Slot(input, 3, 8, 55) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(MagusBlocks.HOMUNCULUS_CORE.get());
            }

            @Override
            public int getMaxStackSize() {
                return 3;
            }
        });

        // The player's inventory, below the gauges.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
        // Registers the 13 values for syncing. Until the first update arrives, the client reads
        // them all as 0.
        addDataSlots(data);
    }

    /** MP or progress in the tank locks the plan slot. */
    private boolean locked() {
        // The server asks the tank. The client has no tank and infers the lock from the synced MP
        // and progress, so both sides must mean the same thing.
        return tank != null ? tank.locked() : mp() > 0 || progress() > 0;
    }

    // ------------------ synced state, read as the block entity writes it ---------------------

    public int matter() {
        return data.get(0);
    }

    public int mp() {
        return data.get(1);
    }

    public int progress() {
        return data.get(2);
    }

    public boolean inWorkshop() {
        return data.get(3) != 0;
    }

    public int matterNeeded() {
        // Clamped to at least 1 so the screen's ratios never divide by zero, even before the first
        // sync.
        return Math.max(1, data.get(4));
    }

    public int mpNeeded() {
        return Math.max(1, data.get(5));
    }

    public int circuits() {
        return data.get(6);
    }

    public int circuitsNeeded() {
        // Not clamped, so this can be 0.
        return data.get(7);
    }

    public int growTicks() {
        return Math.max(1, data.get(8));
    }

    public int workshopGrade() {
        return data.get(9);
    }

    /** Met once enough cores are seated (or when none is required). */
    public boolean core() {
        // When no cores are needed (index 11 is 0), this is always true.
        return data.get(10) >= data.get(11);
    }

    public boolean coreNeeded() {
        return data.get(11) != 0;
    }

    public int cores() {
        return data.get(10);
    }

    public int coresNeeded() {
        return data.get(11);
    }

    public int poolState() {
        return data.get(12);
    }

    /** The plan in the plan slot, or null. */
    @Nullable
    public HomunculusPlan plan() {
        // Always reads slot 1, the plan slot.
        return HomunculusPlan.of(slots.get(1).getItem());
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Both buttons only work on the server. The creative finish checks creative mode there
        // too, not just on the screen.
        if (id == BUTTON_INFUSE && tank != null && player instanceof ServerPlayer p) {
            tank.infuse(p);
            return true;
        }
        if (id == BUTTON_CREATIVE_FINISH && tank != null && player instanceof ServerPlayer p && p.isCreative()) {
            tank.creativeFinish(p);
            return true;
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // Indices 0–3 are the tank's input slots, so their contents go back to the player, hotbar
        // first.
        if (index < 4) {
            if (!moveItemStackTo(stack, 4, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Route into the matching input slot: matter, plan, circuits, cores.
            Slot target = stack.is(HealingMagecraftSkill.BIOLOGIC_MATTER)
                    || stack.is(MagusBlocks.REPLICATING_MEAT.get()) ? slots.get(0)
                    : stack.is(MagusBlocks.HOMUNCULUS_PLAN.get()) ? slots.get(1)
                    : stack.getItem() instanceof CircuitItem ? slots.get(2)
                    : stack.is(MagusBlocks.HOMUNCULUS_CORE.get()) ? slots.get(3)
                    : null;
            // mayPlace is checked first so a locked plan slot, or a slot that refuses the item,
            // turns the move away. Any other item stays where it is.
            if (target == null || !target.mayPlace(stack)
                    || !moveItemStackTo(stack, target.index, target.index + 1, false)) {
                return ItemStack.EMPTY;
            }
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
        // && binds tighter than ||, so with no tank (the client) this is always true. 64.0 is 8
        // blocks, squared.
        return tank == null || !tank.isRemoved()
                && player.distanceToSqr(tank.getBlockPos().getCenter()) < 64.0;
    }
}
