/*
 * Holds an immutable description of a homunculus to be grown, together with the tables that price
 * and limit its choices. Kind sets stage, grade, matter, mana, grow time, circuit range and core
 * count. Circuits times the kind's mana per circuit gives the budget, which pays for a Design's
 * stat levels and mod bits. Every with-method returns a new plan, while save, load, toStack and of
 * move plans through NBT in a plan item's custom data. Enum constants are stored by name and
 * Design levels and bits by ordinal, so renaming or reordering constants changes how saved plans
 * read.
 */
package org.cyvitix.fate_tensura_addon.magus.homunculus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * What a homunculus is to become: its kind, tasks, combat role, circuit count, design and name.
 *
 * <p>The tasks are a list; the first one is the main task.</p>
 */
public record HomunculusPlan(Kind kind, List<Task> tasks, Role role, int circuits, Design design,
                             String name) {
    /**
     * The first task, or FOLLOW_FIGHT when there is none.
     */
    public Task task() {
        // An empty list comes only from withTasks or a direct constructor call; load and withTask
        // always leave at least one task.
        return tasks.isEmpty() ? Task.FOLLOW_FIGHT : tasks.get(0);
    }

    /**
     * toStack nests the plan tag under this key, and of looks for it there.
     */
    private static final String KEY = "fate_homunculus_plan";
    public static final int MAX_NAME = 24;

    public enum Kind {
        /**
         * Columns follow the constructor: minStage, minGrade, matter, mp, growTicks, minCircuits,
         * maxCircuits, mpPerCircuit, cores. LESSER, with zero cores, is the only kind that needs
         * no core.
         */
        LESSER(2, 1, 32, 8_000, 6_000, 30, 60, 100, 0),
        HOMUNCULUS(3, 3, 64, 30_000, 12_000, 30, 80, 1_000, 1),
        GREATER(4, 3, 96, 30_000, 24_000, 30, 80, 10_000, 2),
        JUBSTACHEIT(3, 3, 128, 30_000, 36_000, 80, 80, 10_000, 3),
        VESSEL(4, 4, 128, 50_000, 36_000, 80, 80, 10_000, 3);

        public final int minStage;
        public final int minGrade;
        public final int matter;
        public final int mp;
        public final int growTicks;
        public final int minCircuits;
        public final int maxCircuits;
        public final int mpPerCircuit;
        /**
         * Whether the plan needs a core at all.
         */
        public final boolean needsCore;
        /**
         * How many cores the plan must hold.
         */
        public final int cores;

        Kind(int minStage, int minGrade, int matter, int mp, int growTicks, int minCircuits,
             int maxCircuits, int mpPerCircuit, int cores) {
            this.minStage = minStage;
            this.minGrade = minGrade;
            this.matter = matter;
            this.mp = mp;
            this.growTicks = growTicks;
            this.minCircuits = minCircuits;
            this.maxCircuits = maxCircuits;
            this.mpPerCircuit = mpPerCircuit;
            // needsCore is derived from cores, so the two always agree.
            this.needsCore = cores > 0;
            this.cores = cores;
        }

        /**
         * Picks the circuit item tier for each kind; the three upper kinds share the high circuit.
         */
        public Item circuit() {
            return switch (this) {
                case LESSER -> MagusBlocks.LOW_MAGISTEEL_CIRCUIT.get();
                case HOMUNCULUS -> MagusBlocks.MAGISTEEL_CIRCUIT.get();
                case GREATER, JUBSTACHEIT, VESSEL -> MagusBlocks.HIGH_MAGISTEEL_CIRCUIT.get();
            };
        }

        public int mpPerCircuit() {
            return mpPerCircuit;
        }

        /**
         * Kinds that take a design and up to three tasks.
         */
        public boolean designed() {
            return this == HOMUNCULUS || this == GREATER;
        }

        /**
         * Kinds with a fixed design.
         */
        public boolean fixed() {
            return this == JUBSTACHEIT || this == VESSEL;
        }

        /**
         * Greater may raise stats to level 8; the rest stop at 5.
         */
        public int maxLevel() {
            return this == GREATER ? 8 : 5;
        }

        /**
         * Designed kinds allow three tasks and all others one. The plan's constructors and
         * withTasks do not apply this limit, so callers must trim the list.
         */
        public int maxTasks() {
            return designed() ? 3 : 1;
        }
    }

    /**
     * Each task knows whether the creature fights while doing it.
     */
    public enum Task {
        /**
         * Only FOLLOW_FIGHT and GUARD fight, and FOLLOW_FIGHT is also the fallback main task.
         */
        FOLLOW_FIGHT(true), GUARD(true),
        BUILDER(false), BATTERY(false), TERRAFORM(false), MINING(false),
        GARDENING(false), HUSBANDRY(false), FORESTRY(false),
        FORGE(false), ENGINEER(false), ARCHITECT(false);

        public final boolean fights;

        Task(boolean fights) {
            this.fights = fights;
        }
    }

    /**
     * What it does when it fights.
     */
    public enum Role {ATTACKER, HEALER, SUMMONER, BINDER}

    /**
     * Stats a design can raise, at a fixed cost per level.
     */
    public enum Stat {
        /**
         * HEALTH at level 3 costs 3 × 2,000 = 6,000 mana and gives 3 × 20 = 60 of perLevel. Order
         * matters because Design stores levels by ordinal.
         */
        HEALTH(2_000, 20), ATTACK(2_500, 2), SPEED(2_000, 0.02), ARMOUR(1_500, 2);
        /**
         * Upper clamp used by Design.withLevel. Kind.maxLevel gives a lower per-kind cap of 5 for
         * every kind except Greater.
         */
        public static final int MAX_LEVEL = 8;
        public final int cost;
        public final double perLevel;

        Stat(int cost, double perLevel) {
            this.cost = cost;
            this.perLevel = perLevel;
        }
    }

    /**
     * Traits a design can add; the greater ones are for Greater only.
     */
    public enum Mod {
        /**
         * Bit masks use ordinals, so REGENERATION is 32 and GREATER_REGENERATION is 64. Inserting
         * or reordering constants shifts every saved mask.
         */
        FIRE_RESISTANCE(4_000), COLD_RESISTANCE(4_000), POISON_RESISTANCE(4_000),
        PHYSICAL_RESISTANCE(6_000), MAGIC_RESISTANCE(6_000),
        REGENERATION(5_000), GREATER_REGENERATION(12_000),
        SENSES(3_000), WORKER(4_000),
        FIRE_NULLIFICATION(30_000, true), COLD_NULLIFICATION(30_000, true),
        POISON_NULLIFICATION(30_000, true), PHYSICAL_NULLIFICATION(80_000, true),
        MAGIC_NULLIFICATION(80_000, true),
        MAGIC_SENSE(20_000, true);

        public final int cost;
        public final boolean greater;

        Mod(int cost) {
            this(cost, false);
        }

        Mod(int cost, boolean greater) {
            this.cost = cost;
            this.greater = greater;
        }

        public boolean availableFor(Kind kind) {
            // Greater takes every mod, Homunculus only the non-greater ones, and every other kind
            // none; MAGIC_SENSE, for instance, is open to Greater alone.
            return kind == Kind.GREATER || !greater && kind == Kind.HOMUNCULUS;
        }

        public int bit() {
            // One bit per ordinal works only while there are at most 32 mods.
            return 1 << ordinal();
        }
    }

    /**
     * Stat levels and a bitmask of mods.
     */
    public record Design(int[] levels, int mods) {
        public static Design none() {
            // All levels are zero and no mods are set, with the array sized to the current Stat
            // count.
            return new Design(new int[Stat.values().length], 0);
        }

        public int level(Stat stat) {
            // A levels array shorter than the Stat list reads the missing stats as zero.
            return stat.ordinal() < levels.length ? levels[stat.ordinal()] : 0;
        }

        public boolean has(Mod mod) {
            return (mods & mod.bit()) != 0;
        }

        public Design withLevel(Stat stat, int level) {
            // Always builds a full-length copy, so this Design stays unchanged and a short array
            // grows.
            var copy = new int[Stat.values().length];
            System.arraycopy(levels, 0, copy, 0, Math.min(levels.length, copy.length));
            // Clamps to 0–8, so 11 becomes 8 and -2 becomes 0. The per-kind cap from Kind.maxLevel
            // is not applied here.
            copy[stat.ordinal()] = Math.max(0, Math.min(Stat.MAX_LEVEL, level));
            return new Design(copy, mods);
        }

        public Design toggle(Mod mod) {
            // XOR flips the bit, so one call turns a mod on or off. For example, with mods 64
            // (GREATER_REGENERATION), toggling REGENERATION gives 96, and the clear below leaves
            // 32.
            int next = mods ^ mod.bit();
            // Regeneration and greater regeneration exclude each other.
            if (mod == Mod.REGENERATION && (next & mod.bit()) != 0)
                next &= ~Mod.GREATER_REGENERATION.bit();
            if (mod == Mod.GREATER_REGENERATION && (next & mod.bit()) != 0)
                next &= ~Mod.REGENERATION.bit();
            // Passes this design's levels array on without copying it.
            return new Design(levels, next);
        }

        /**
         * Total mana cost of the chosen levels and mods.
         */
        public int cost() {
            int cost = 0;
            // HEALTH 3, ATTACK 2 and FIRE_RESISTANCE cost 6,000 + 5,000 + 4,000 = 15,000.
            for (var stat : Stat.values()) cost += level(stat) * stat.cost;
            for (var mod : Mod.values()) if (has(mod)) cost += mod.cost;
            return cost;
        }

        public CompoundTag save() {
            var tag = new CompoundTag();
            tag.putIntArray("Levels", levels);
            tag.putInt("Mods", mods);
            return tag;
        }

        public static Design load(CompoundTag tag) {
            // A missing Levels entry reads as an empty array, which leaves every stat at zero;
            // entries beyond the Stat count are dropped.
            var read = tag.getIntArray("Levels");
            var levels = new int[Stat.values().length];
            System.arraycopy(read, 0, levels, 0, Math.min(read.length, levels.length));
            return new Design(levels, tag.getInt("Mods"));
        }
    }

    /**
     * Mana the circuits provide.
     */
    public int budget() {
        // HOMUNCULUS at 30 circuits gives 30 × 1,000 = 30,000 mana, while LESSER at its minimum of
        // 30 gives 3,000.
        return circuits * kind.mpPerCircuit();
    }

    /**
     * Mana left once the design is paid for, never below zero.
     */
    public int maxMp() {
        // A 30,000 budget and a 15,000 design leave 15,000; a design costing more than the budget
        // yields 0.
        return Math.max(0, budget() - design.cost());
    }

    /**
     * The design may use at most ninety percent of the budget.
     */
    public boolean affordable() {
        // The comparison is done in doubles: a 30,000 budget allows up to 27,000, so a 15,000
        // design passes.
        return design.cost() <= budget() * 0.9;
    }

    public HomunculusPlan withTasks(List<Task> tasks) {
        // List.copyOf makes the list immutable and rejects null entries.
        return new HomunculusPlan(kind, List.copyOf(tasks), role, circuits, design, name);
    }

    public HomunculusPlan withTask(Task task) {
        var tasks = new ArrayList<>(this.tasks);
        // Replaces only the main task, and any secondary tasks keep their places.
        if (tasks.isEmpty()) tasks.add(task);
        else tasks.set(0, task);
        return withTasks(tasks);
    }

    public HomunculusPlan withRole(Role role) {
        return new HomunculusPlan(kind, tasks, role, circuits, design, name);
    }

    /**
     * Clamps to the kind's range, so LESSER asked for 100 gets 60 and asked for 10 gets 30. Plans
     * from load bypass this clamp.
     */
    public HomunculusPlan withCircuits(int circuits) {
        return new HomunculusPlan(kind, tasks, role,
                Math.max(kind.minCircuits, Math.min(kind.maxCircuits, circuits)), design, name);
    }

    public HomunculusPlan withDesign(Design design) {
        return new HomunculusPlan(kind, tasks, role, circuits, design, name);
    }

    /**
     * Strips surrounding whitespace and cuts to MAX_NAME characters; null becomes empty.
     */
    public static String cleanName(String name) {
        var trimmed = name == null ? "" : name.strip();
        return trimmed.length() > MAX_NAME ? trimmed.substring(0, MAX_NAME) : trimmed;
    }

    public static HomunculusPlan defaultLesser() {
        // Minimum-circuit lesser plan with one FOLLOW_FIGHT task, the attacker role, no design and
        // no name.
        return new HomunculusPlan(Kind.LESSER, List.of(Task.FOLLOW_FIGHT), Role.ATTACKER,
                Kind.LESSER.minCircuits, Design.none(), "");
    }

    public CompoundTag save() {
        var tag = new CompoundTag();
        tag.putString("Kind", kind.name());
        // Task repeats the main task next to the Tasks list, so load still finds a main task when
        // the list is empty.
        tag.putString("Task", task().name());
        var list = new ListTag();
        for (var t : tasks) list.add(StringTag.valueOf(t.name()));
        tag.put("Tasks", list);
        tag.putString("Role", role.name());
        tag.putInt("Circuits", circuits);
        tag.put("Design", design.save());
        // Blank names are left out, and load reads a missing Name back as empty.
        if (!name.isBlank()) tag.putString("Name", name);
        return tag;
    }

    @Nullable
    public static HomunculusPlan load(CompoundTag tag) {
        try {
            var tasks = new ArrayList<Task>();
            // getList yields an empty list unless the stored list holds strings, which is NBT type
            // 8.
            for (var t : tag.getList("Tasks", 8)) tasks.add(Task.valueOf(t.getAsString()));
            // Falls back to the single Task entry only when no list was read; an unknown name
            // there throws, and the whole plan is rejected.
            if (tasks.isEmpty()) tasks.add(Task.valueOf(tag.getString("Task")));
            // Plans saved without a design get the empty one.
            var design = tag.contains("Design") ? Design.load(tag.getCompound("Design")) : Design.none();
            // Circuits are taken as stored, without the withCircuits clamp.
            return new HomunculusPlan(Kind.valueOf(tag.getString("Kind")), List.copyOf(tasks),
                    Role.valueOf(tag.getString("Role")), tag.getInt("Circuits"), design,
                    tag.getString("Name"));
        } catch (IllegalArgumentException e) {
            // Unknown enum names make the plan unreadable.
            return null;
        }
    }

    /**
     * A plan item carrying this plan in its custom data under KEY.
     */
    public ItemStack toStack() {
        // Each call creates a fresh plan item with the saved plan nested under KEY.
        var stack = new ItemStack(MagusBlocks.HOMUNCULUS_PLAN.get());
        var data = new CompoundTag();
        data.put(KEY, save());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        return stack;
    }

    /**
     * The plan stored in a plan item, if any.
     */
    @Nullable
    public static HomunculusPlan of(ItemStack stack) {
        // A wrong item, missing custom data, a missing KEY or an unreadable plan each give null.
        if (!stack.is(MagusBlocks.HOMUNCULUS_PLAN.get())) return null;
        var data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        var tag = data.copyTag();
        return tag.contains(KEY) ? load(tag.getCompound(KEY)) : null;
    }

    public static MutableComponent name(Enum<?> value) {
        // Builds the translation key from the enum's class name and constant name, so Task.GUARD
        // gives fate_tensura_addon.homunculus.task.guard.
        return Component.translatable("fate_tensura_addon.homunculus."
                + value.getDeclaringClass().getSimpleName().toLowerCase(Locale.ROOT) + "."
                + value.name().toLowerCase(Locale.ROOT));
    }
}
