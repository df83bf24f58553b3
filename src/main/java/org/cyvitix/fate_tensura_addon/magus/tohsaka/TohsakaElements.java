package org.cyvitix.fate_tensura_addon.magus.tohsaka;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagusAffinity;
import org.cyvitix.fate_tensura_addon.magus.MagusProgress;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.jetbrains.annotations.Nullable;

/**
 * Elemental affinities.
 *
 * <p>Each element is stored as a progress count: 0 untouched, 1 secondary,
 * 2 specialty. How many specialties and secondaries may be chosen is capped
 * by the magus's stage.
 */
public final class TohsakaElements {

    /** The five elements that can be chosen. */
    public static final List<MagecraftField> ELEMENTS = List.of(
            MagecraftField.FIRE, MagecraftField.EARTH, MagecraftField.WATER,
            MagecraftField.WIND, MagecraftField.SPACE);

    /** Stored level of a specialty element, and of a secondary one. */
    public static final int SPECIALTY = 2;
    public static final int SECONDARY = 1;

    private TohsakaElements() {
    }

    private static String key(MagecraftField element) {
        // Each element keeps its own progress count under this key, built from the element's id.
        return "element_" + element.id();
    }

    /** Stored level in one element. */
    public static int level(LivingEntity entity, MagecraftField element) {
        return MagusProgress.count(entity, key(element));
    }

    /** The affinity held in an element — or null. */
    public static @Nullable MagusAffinity affinity(LivingEntity entity, MagecraftField element) {
        // Only 1 and 2 mean anything; 0 or any other stored value gives null.
        return switch (level(entity, element)) {
            case SPECIALTY -> MagusAffinity.SPECIALTY;
            case SECONDARY -> MagusAffinity.SECONDARY;
            default -> null;
        };
    }

    /** How many elements you sit at a given level. */
    private static int count(LivingEntity entity, int level) {
        int n = 0;
        for (MagecraftField element : ELEMENTS) {
            if (level(entity, element) == level) n++;
        }
        return n;
    }

    /**
     * The level a new offer should be made for, or 0 if there is nothing to
     * offer yet.
     *
     * <p>Specialties are cleared in full before any secondary is offered.
     */
    public static int pending(LivingEntity entity) {
        int stage = MagusRace.stageOf(entity);
        // Stage 1 allows 1 specialty and no secondary, stage 2 allows 2 and 1, stage 3 or more
        // allows 3 and 2. That is all five elements at stage 3.
        int wantSpecialties = stage >= 3 ? 3 : stage >= 2 ? 2 : stage >= 1 ? 1 : 0;
        int wantSecondaries = stage >= 3 ? 2 : stage >= 2 ? 1 : 0;
        // Specialties come first: no secondary is pending while a specialty slot is still open.
        if (count(entity, SPECIALTY) < wantSpecialties) return SPECIALTY;
        if (count(entity, SECONDARY) < wantSecondaries) return SECONDARY;
        return 0;
    }

    /** The elements you are still allowed to choose from. */
    public static List<MagecraftField> free(LivingEntity entity) {
        List<MagecraftField> out = new ArrayList<>();
        for (MagecraftField element : ELEMENTS) {
            if (level(entity, element) == 0) out.add(element);
        }
        return out;
    }

    /**
     * Take an element at the given level.
     *
     * <p>The element must be one of {@link #ELEMENTS} and still untouched, and
     * the level must be the one currently pending.
     *
     * @return whether the affinity was taken
     */
    public static boolean choose(LivingEntity entity, MagecraftField element, int level) {
        // Only an untouched element can be taken, so a choice can never be raised or swapped here.
        if (!ELEMENTS.contains(element) || level(entity, element) != 0) return false;
        // A level of 0 is refused even when it matches pending, so nothing is stored while no
        // offer is open.
        if (pending(entity) != level || level == 0) return false;

        MagusProgress.set(entity, key(element), level);
        return true;
    }
}
