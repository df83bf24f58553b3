package org.cyvitix.fate_tensura_addon.magus.matou;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.jetbrains.annotations.Nullable;

/**
 * Every bug of the line and its evolution tree: each kind has the
 * {@linkplain #parent() kind it grew out of} and the
 * {@linkplain #children() kinds it can become}.
 *
 * <p>Tier numbers count evolutions from the base larva (Larva is Tier 0).
 */
public enum BugKind {
    // Tier 0
    LARVA("larva", 0, null, false, 0xE8DCC0, () -> AllEntities.LARVA.get()),

    // Tier 1
    BLOOD_LARVA("blood_larva", 1, LARVA, true, 0xC05A54, () -> AllEntities.BLOOD_LARVA.get()),
    BLADE_LARVA("blade_larva", 1, LARVA, true, 0x6A6460, () -> AllEntities.BLADE_LARVA.get()),
    LARGE_LARVA("large_larva", 1, LARVA, false, 0xB89A5A, () -> AllEntities.LARGE_LARVA.get()),
    TUNNELING_WORM("tunneling_worm", 1, LARVA, false, 0x9A7A5A, () -> AllEntities.TUNNELING_WORM.get()),

    // Tier 2
    BLOOD_WORM("blood_worm", 2, BLOOD_LARVA, true, 0x5A5460, () -> AllEntities.BLOOD_WORM.get()),
    BLADE_WORM("blade_worm", 2, BLADE_LARVA, true, 0xD8D8D0, () -> AllEntities.BLADE_WORM.get()),
    /** Not evolved from another kind. */
    LARGE_BLADE_LARVA("large_blade_larva", 2, null, true, 0x5A5450, () -> AllEntities.LARGE_BLADE_LARVA.get()),
    GIANT_LARVA("giant_larva", 2, LARGE_LARVA, false, 0x7A6650, () -> AllEntities.GIANT_LARVA.get()),
    HEART_WORM("heart_worm", 2, BLOOD_LARVA, false, 0xC03048, () -> AllEntities.HEART_WORM.get()),

    // Tier 3
    NECRO_WORM("necro_worm", 3, BLOOD_WORM, true, 0x3A2C48, () -> AllEntities.NECRO_WORM.get()),
    BLADE_ABERRATION("blade_aberration", 3, BLADE_WORM, true, 0x2A3848, () -> AllEntities.BLADE_ABERRATION.get()),
    GIANT_WORM("giant_worm", 3, GIANT_LARVA, false, 0x5A4A3A, () -> AllEntities.GIANT_WORM.get()),
    HIVE_WORM("hive_worm", 3, GIANT_LARVA, false, 0x8A7050, () -> AllEntities.HIVE_WORM.get()),
    /**
     * WASP_WORM has no parent despite being tier 3, so parent() is null and it is nobody's child.
     */
    WASP_WORM("wasp_worm", 3, null, true, 0xC48224, () -> AllEntities.WASP_WORM.get());

    /**
     * Stored in jar data and used in the translation key. Renaming an id makes byId return null
     * for jars that hold the old one.
     */
    private final String id;
    private final int tier;
    @Nullable
    private final BugKind parent;
    /** Whether this is a combat bug. */
    private final boolean fighter;
    private final int colour;
    @Nullable
    private final Supplier<? extends EntityType<? extends MatouBugEntity>> type;

    BugKind(String id, int tier, @Nullable BugKind parent, boolean fighter, int colour,
            @Nullable Supplier<? extends EntityType<? extends MatouBugEntity>> type) {
        this.id = id;
        this.tier = tier;
        this.parent = parent;
        this.fighter = fighter;
        this.colour = colour;
        this.type = type;
    }

    public String id() {
        return this.id;
    }

    /** Evolutions from the base larva. */
    public int tier() {
        return this.tier;
    }

    /** The kind this one grew out of; {@code null} for kinds that grew out of none. */
    @Nullable
    public BugKind parent() {
        return this.parent;
    }

    /** Whether this is a combat bug. */
    public boolean fighter() {
        return this.fighter;
    }

    public int colour() {
        return this.colour;
    }

    /**
     * The forms this one can evolve into.
     */
    public List<BugKind> children() {
        // Scans all kinds and builds a new list on each call, in declaration order. A kind with no
        // children gives an empty list.
        List<BugKind> children = new ArrayList<>();
        for (BugKind kind : values()) {
            if (kind.parent == this) children.add(kind);
        }
        return children;
    }

    /** Whether the kind has an entity type to spawn. */
    public boolean available() {
        return this.type != null;
    }

    @Nullable
    public EntityType<? extends MatouBugEntity> entityType() {
        return this.type == null ? null : this.type.get();
    }

    public Component displayName() {
        // The key is "fate_tensura_addon.bug." followed by the id, for example
        // fate_tensura_addon.bug.blade_worm.
        return Component.translatable("fate_tensura_addon.bug." + this.id);
    }

    /**
     * Returns a new list in declaration order. A tier no kind has gives an empty list.
     */
    public static List<BugKind> ofTier(int tier) {
        List<BugKind> kinds = new ArrayList<>();
        for (BugKind kind : values()) {
            if (kind.tier == tier) kinds.add(kind);
        }
        return kinds;
    }

    @Nullable
    public static BugKind byId(String id) {
        for (BugKind kind : values()) {
            // Exact, case-sensitive match on id; null for anything unknown.
            if (kind.id.equals(id)) return kind;
        }
        return null;
    }

    @Nullable
    public static BugKind byOrdinal(int ordinal) {
        // Ordinals follow declaration order, so reordering or inserting constants changes which
        // kind a stored ordinal names. Out-of-range values give null.
        return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : null;
    }
}
