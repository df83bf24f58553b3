/*
 * Holds the planning table's editable plan as integer data slots synced to the client, plus a name
 * kept only in the menu, and a two-slot table for paper input and drafted output. Every button
 * press in clickMenuButton first rebuilds a HomunculusPlan through plan(), which wraps and clamps
 * the raw slot values. It then tests the proposed change against that plan and writes back only
 * the accepted result. Drafting turns one sheet of paper into the plan's item once the stage and
 * one-per-world checks pass. Closing the menu hands the table's items back to the player.
 */
package org.cyvitix.fate_tensura_addon.magus.workshop;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.cyvitix.fate_tensura_addon.entity.magus.GrailVesselEntity;
import org.cyvitix.fate_tensura_addon.entity.magus.JubstacheitEntity;
import org.cyvitix.fate_tensura_addon.magus.homunculus.HomunculusPlan;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * The planning table's screen state: a kind, up to three tasks, a role,
 * circuits and, for designed kinds, stat levels and mods. Drafting writes
 * the plan onto a sheet of paper.
 *
 * <p>The {@link #plan()} projection is the single source of truth the
 * buttons and BUTTON_DRAFT work from.
 */
public class PlanningTableMenu extends AbstractContainerMenu {
    /** The family. */
    public static final int BUTTON_KIND = 5;

    /**
     * Ids below BUTTON_STAT go to the switch in clickMenuButton, which runs only after the mod and
     * stat ranges have been tested.
     */
    public static final int BUTTON_TASK = 0;
    public static final int BUTTON_ROLE = 1;
    public static final int BUTTON_LESS = 2;
    public static final int BUTTON_MORE = 3;
    public static final int BUTTON_DRAFT = 4;
    public static final int BUTTON_TASK_2 = 6;
    public static final int BUTTON_TASK_3 = 7;
    /** Design-page stat handles: 10 + stat * 2 (decrement) / + 1 (increment). */
    public static final int BUTTON_STAT = 10;
    /** Design-page mod toggles: 20 + mod ordinal. */
    public static final int BUTTON_MOD = 20;

    /**
     * Table slot 0 takes paper and slot 1 receives the drafted sheet; overriding setChanged
     * forwards every change to the menu's slotsChanged.
     */
    private final Container table = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            slotsChanged(this);
        }
    };

    /**
     * Raw counter for the kind, only ever read through kind(), so any stored int maps to a valid
     * Kind.
     */
    private final DataSlot kind = DataSlot.standalone();
    /** Tasks in card order — primary first; 0 = empty in the extra slots. */
    private final DataSlot[] tasks = {DataSlot.standalone(), DataSlot.standalone(), DataSlot.standalone()};
    private final DataSlot role = DataSlot.standalone();
    private final DataSlot circuits = DataSlot.standalone();
    /** Design page: one handle per stat, plus the mod bitmask. */
    private final DataSlot[] stats = new DataSlot[HomunculusPlan.Stat.values().length];
    private final DataSlot mods = DataSlot.standalone();

    // DataSlots can only carry ints, so the written name is kept separately.
    private String name = "";

    /**
     * The order of the addDataSlot calls fixes each slot's sync index, so client and server must
     * register them in this same order. Values from the default lesser plan are set before
     * registration; the kind, stats and mods keep their initial values.
     */
    public PlanningTableMenu(int containerId, Inventory playerInventory) {
        super((MenuType<?>) MagusBlocks.PLANNING_TABLE_MENU.get(), containerId);
        HomunculusPlan start = HomunculusPlan.defaultLesser();
        this.tasks[0].set(start.task().ordinal());
        this.role.set(start.role().ordinal());
        this.circuits.set(start.circuits());

        addDataSlot(this.kind);
        for (DataSlot t : this.tasks) addDataSlot(t);
        addDataSlot(this.role);
        addDataSlot(this.circuits);
        for (int i = 0; i < this.stats.length; i++) {
            this.stats[i] = DataSlot.standalone();
            addDataSlot(this.stats[i]);
        }
        addDataSlot(this.mods);

        // Input slot: only paper may be placed here.
        addSlot(new Slot(this.table, 0, 26, 52) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.PAPER);
            }
        });
        // Output slot: nothing can be placed by hand, so only BUTTON_DRAFT fills it.
        addSlot(new Slot(this.table, 1, 134, 52) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        // Main inventory rows use inventory indices 9–35 and the hotbar below uses 0–8; they
        // become menu slots 2–37 after the two table slots, which quickMoveStack relies on.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
        }
    }

    public HomunculusPlan.Kind kind() {
        HomunculusPlan.Kind[] all = HomunculusPlan.Kind.values();
        // floorMod keeps negative or oversized values in range; with three kinds, a stored 4 gives
        // index 1 and -1 gives index 2.
        return all[Math.floorMod(this.kind.get(), all.length)];
    }

    /** The whole screen state as data. */
    public HomunculusPlan plan() {
        // Built fresh on every call, so the buttons always judge the current slot values rather
        // than a cached plan.
        HomunculusPlan.Task[] all = HomunculusPlan.Task.values();
        HomunculusPlan.Role[] roles = HomunculusPlan.Role.values();
        HomunculusPlan.Kind k = kind();
        // Primary is always the first card; extras up to the kind's limit are
        // added only when set and not already listed.
        List<HomunculusPlan.Task> list = new ArrayList<>();
        list.add(all[Math.floorMod(this.tasks[0].get(), all.length)]);
        // Only extra slots below the kind's maxTasks count. A stored value t means task t-1, so 3
        // selects all[2]; a task already present, whether the primary or an earlier extra, is
        // dropped.
        for (int i = 1; i < k.maxTasks(); i++) {
            int t = this.tasks[i].get();
            if (t > 0 && t <= all.length && !list.contains(all[t - 1])) {
                list.add(all[t - 1]);
            }
        }
        // Non-designed kinds always get Design.none() and an empty name, whatever stats, mods or
        // name are stored.
        HomunculusPlan.Design design = HomunculusPlan.Design.none();
        if (k.designed()) {
            for (HomunculusPlan.Stat s : HomunculusPlan.Stat.values()) {
                // Levels are applied one stat at a time through withLevel before the mod mask is
                // attached.
                design = design.withLevel(s, this.stats[s.ordinal()].get());
            }
            design = new HomunculusPlan.Design(design.levels(), this.mods.get());
        }
        // Circuits are clamped into the kind's range; with a range of 20 to 100, a stored 130
        // becomes 100 and a stored 5 becomes 20.
        return new HomunculusPlan(k, List.copyOf(list),
                roles[Math.floorMod(this.role.get(), roles.length)],
                Math.max(k.minCircuits, Math.min(k.maxCircuits, this.circuits.get())),
                design, k.designed() ? this.name : "");
    }

    /** The name written on the screen. */
    public String name() {
        return this.name;
    }

    /** Stores the name after cleaning it. */
    public void setName(String name) {
        // Stores whatever cleanName returns, so name() can differ from the text that was passed
        // in.
        this.name = HomunculusPlan.cleanName(name);
    }

    /** A card's task slot — null while empty. */
    @Nullable
    public HomunculusPlan.Task taskAt(int index) {
        HomunculusPlan.Task[] all = HomunculusPlan.Task.values();
        // Index 0 is decoded with the same floorMod as plan(). Indices 1 and 2 use the
        // task-plus-one encoding and return null for 0 or out-of-range values; any other index
        // throws.
        if (index == 0) {
            return all[Math.floorMod(this.tasks[0].get(), all.length)];
        }
        int t = this.tasks[index].get();
        return (t > 0 && t <= all.length) ? all[t - 1] : null;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The current plan is taken before any slot changes, so every check below judges the state
        // the player sees.
        HomunculusPlan p = plan();
        int taskCount = HomunculusPlan.Task.values().length;

        // Design page — only for designed kinds.
        if (id >= BUTTON_MOD && id < BUTTON_MOD + HomunculusPlan.Mod.values().length) {
            if (!p.kind().designed()) {
                return false;
            }
            HomunculusPlan.Mod mod = HomunculusPlan.Mod.values()[id - BUTTON_MOD];
            if (!mod.availableFor(p.kind())) {
                return false;
            }
            HomunculusPlan next = p.withDesign(p.design().toggle(mod));
            if (!next.affordable()) {
                return refuse(player);
            }
            this.mods.set(next.design().mods());
            return true;
        }
        // Stat ids come in pairs: an even offset decrements and an odd one increments, so id 13
        // gives offset 3, which is stat 1 with +1.
        if (id >= BUTTON_STAT && id < BUTTON_STAT + 2 * HomunculusPlan.Stat.values().length) {
            if (!p.kind().designed()) {
                return false;
            }
            HomunculusPlan.Stat stat = HomunculusPlan.Stat.values()[(id - BUTTON_STAT) / 2];
            int delta = (id - BUTTON_STAT) % 2 == 0 ? -1 : 1;
            // The raise is capped at the kind's maxLevel before the affordability check; no lower
            // bound is applied here.
            int level = Math.min(p.kind().maxLevel(), p.design().level(stat) + delta);
            HomunculusPlan next = p.withDesign(p.design().withLevel(stat, level));
            if (!next.affordable()) {
                return refuse(player);
            }
            // Writes back the level read from the accepted design, so any adjustment made by
            // withLevel is what gets stored.
            this.stats[stat.ordinal()].set(next.design().level(stat));
            return true;
        }

        switch (id) {
            case BUTTON_KIND -> {
                // Cycling the family resets the per-kind fields: the extra card
                // slots, every stat and the mod mask belong to the kind that
                // wrote them and must not survive a round trip.
                this.kind.set((this.kind.get() + 1) % HomunculusPlan.Kind.values().length);
                this.circuits.set(kind().minCircuits);
                for (DataSlot s : this.stats) s.set(0);
                this.mods.set(0);
                this.tasks[1].set(0);
                this.tasks[2].set(0);
            }
            // The primary task slot cycles 0..N-1 and has no empty value.
            case BUTTON_TASK -> this.tasks[0].set((this.tasks[0].get() + 1) % taskCount);
            // The two extra card slots: 0 = empty, 1..N = task + 1.
            case BUTTON_TASK_2, BUTTON_TASK_3 -> {
                int i = id == BUTTON_TASK_2 ? 1 : 2;
                // Extra slots cycle through N+1 values, so after the last task they return to 0,
                // which is empty.
                this.tasks[i].set((this.tasks[i].get() + 1) % (taskCount + 1));
            }
            case BUTTON_ROLE -> this.role.set((this.role.get() + 1) % HomunculusPlan.Role.values().length);
            case BUTTON_LESS -> {
                // Lowering is refused when the reduced plan is unaffordable; otherwise the circuit
                // count returned by withCircuits is stored.
                HomunculusPlan next = p.withCircuits(p.circuits() - 10);
                if (!next.affordable()) {
                    return refuse(player);
                }
                this.circuits.set(next.circuits());
            }
            // Raising has no affordability check and stores whatever withCircuits returns.
            case BUTTON_MORE -> this.circuits.set(p.withCircuits(p.circuits() + 10).circuits());
            case BUTTON_DRAFT -> {
                // Stage gate.
                if (MagusRace.stageOf(player) < p.kind().minStage) {
                    MutableComponent message = Component.translatable(switch (p.kind()) {
                        case LESSER -> "fate_tensura_addon.plan.too_weak";
                        case GREATER, VESSEL -> "fate_tensura_addon.plan.too_weak_greater";
                        default -> "fate_tensura_addon.plan.too_weak_homunculus";
                    });
                    player.displayClientMessage(message.withStyle(ChatFormatting.RED), true);
                    return false;
                }
                // The two one-per-world kinds: Jubstacheit and the Grail vessel.
                if (p.kind() == HomunculusPlan.Kind.JUBSTACHEIT && player.level() instanceof ServerLevel slvl
                        && JubstacheitEntity.exists(slvl)) {
                    player.displayClientMessage(Component.translatable("fate_tensura_addon.plan.jubstacheit_exists")
                            .withStyle(ChatFormatting.RED), true);
                    return false;
                }
                if (p.kind() == HomunculusPlan.Kind.VESSEL && player.level() instanceof ServerLevel vlvl
                        && GrailVesselEntity.exists(vlvl)) {
                    player.displayClientMessage(Component.translatable("fate_tensura_addon.plan.vessel_exists")
                            .withStyle(ChatFormatting.RED), true);
                    return false;
                }
                // Drafting needs paper in slot 0 and an empty output. It consumes exactly one
                // sheet and writes the plan's stack into slot 1, otherwise nothing changes and
                // false is returned.
                if (this.table.getItem(0).is(Items.PAPER) && this.table.getItem(1).isEmpty()) {
                    this.table.getItem(0).shrink(1);
                    this.table.setItem(1, p.toStack());
                    return true;
                }
                return false;
            }
            default -> {
                return false;
            }
        }
        // Every switch case that falls through to here has accepted its change.
        return true;
    }

    /** Tells the player the plan is over budget. */
    private static boolean refuse(Player player) {
        // Shows the message on the action bar, and always returns false so callers can return its
        // result directly.
        player.displayClientMessage(Component
                .translatable("fate_tensura_addon.plan.over_budget").withStyle(ChatFormatting.RED), true);
        return false;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Returns the paper and any undrafted output to the player when the screen closes, so
        // nothing stays in the table.
        clearContainer(player, this.table);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click from a table slot moves into the player slots, filling from the end. From
        // the player's inventory, only paper moves, and only into slot 0. Returning EMPTY stops
        // the caller from repeating the move.
        Slot slot = index < this.slots.size() ? this.slots.get(index) : null;
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index < 2) {
            if (!moveItemStackTo(stack, 2, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!stack.is(Items.PAPER) || !moveItemStackTo(stack, 0, 1, false)) {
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
        return true;
    }
}
