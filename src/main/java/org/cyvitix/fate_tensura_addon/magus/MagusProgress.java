package org.cyvitix.fate_tensura_addon.magus;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Magus progression counters, stored as ints under {@link #TAG} in the tag of the entity's learned
 * family-tier passive.
 */
public final class MagusProgress {

    private MagusProgress() {}

    /** Compound key the counters are kept under in the holder's tag. */
    public static final String TAG = "fate_magus_progress";

    public static final String EXPERIMENTS = "experiments";

    public static final String LESSER_HOMUNCULI = "lesser_homunculi";

    public static final String HOMUNCULI = "homunculi";

    public static final String GREATER_HOMUNCULI = "greater_homunculi";

    public static final String TRUE_GRAIL = "true_grail";

    public static final String LARVAE = "larvae";

    public static final String LESSER_WORMS = "lesser_worms";

    public static final String MEDIUM_WORMS = "medium_worms";

    public static final String GREATER_WORMS = "greater_worms";

    public static final String IMMORTAL = "immortal";

    public static final String GREATER_JEWELS = "greater_jewels";

    /** Prefix for per-element counter keys. */
    public static final String ELEMENT_PREFIX = "element_";

    public static final String ZELRETCH_BLUEPRINT = "zelretch_blueprint";

    public static final String JEWEL_SWORD_SERIAL = "jewel_sword_serial";

    public static final String JEWEL_SWORD_ALIVE = "jewel_sword_alive";

    public static final String ROOT_TOUCHED = "root_touched";

    public static final String ROOT_TAKEN = "root_taken";

    public static final String SPIRITUAL_LAND = "spiritual_land";

    public static final String MAGIC_BULLET = "magic_bullet";

    public static final String PUPPETS = "puppets";

    public static final String GREATER_PUPPETS = "greater_puppets";

    public static final String CREST_TAKEN = "crest_taken";

    private static final String WORKSHOP_GRADE = "workshop_grade";

    /**
     * The passive carrying the magus progress counters — a learned {@link FamilyTierSkill}. Prefers the one
     * that already holds the counters, otherwise the first one found; {@code null} if there is none.
     */
    @Nullable
    public static ManasSkillInstance holder(LivingEntity entity) {
        ManasSkillInstance first = null;
        for (var instance : SkillAPI.getSkillsFrom(entity).getLearnedSkills()) {
            if (!(instance.getSkill() instanceof FamilyTierSkill)) continue;
            // A holder that already has counters is preferred, so the counters are not split
            // across several FamilyTierSkill instances.
            if (instance.getTag() != null && instance.getTag().contains(TAG)) return instance;
            if (first == null) first = instance;
        }
        return first;
    }

    /**
     * The counters tag of the holder, created if missing. With no holder, a detached empty tag is returned.
     */
    public static CompoundTag data(LivingEntity entity) {
        // With no holder, writes to the returned tag are not kept anywhere.
        return data(holder(entity));
    }

    /**
     * Marks the holding passive and the entity's skills dirty after a write through
     * {@link #data(LivingEntity)}.
     */
    public static void dirty(LivingEntity entity) {
        ManasSkillInstance holder = holder(entity);
        if (holder == null) return;
        holder.markDirty();
        SkillAPI.getSkillsFrom(entity).markDirty();
    }

    /** The counters tag of a known holder, created if missing. */
    private static CompoundTag data(@Nullable ManasSkillInstance holder) {
        // A detached empty tag reads 0 for every key, so count and workshopGrade report 0 when
        // there is no holder.
        if (holder == null) return new CompoundTag();
        CompoundTag tag = holder.getOrCreateTag();
        // The sub-compound is stored on the holder first, so the compound returned is the stored
        // one and writes to it persist.
        if (!tag.contains(TAG)) tag.put(TAG, new CompoundTag());
        return tag.getCompound(TAG);
    }

    public static int count(LivingEntity entity, String key) {
        // Reading creates the empty counters compound on the holder as a side effect, without
        // marking it dirty.
        return data(holder(entity)).getInt(key);
    }

    public static void add(LivingEntity entity, String key, int amount) {
        ManasSkillInstance holder = holder(entity);
        if (holder == null) return;
        CompoundTag data = data(holder);
        // There is no clamp: amount may be negative, and the int sum wraps on overflow. For
        // example, 2 plus 3 stores 5.
        data.putInt(key, data.getInt(key) + amount);
        holder.markDirty();
        SkillAPI.getSkillsFrom(entity).markDirty();
    }

    /** Set (overwrite) a counter. */
    public static void set(LivingEntity entity, String key, int value) {
        ManasSkillInstance holder = holder(entity);
        // An unchanged value returns without marking dirty. Setting 0 on a missing key is a no-op,
        // since a missing key reads as 0.
        if (holder == null || data(holder).getInt(key) == value) return;
        data(holder).putInt(key, value);
        holder.markDirty();
        SkillAPI.getSkillsFrom(entity).markDirty();
    }

    /** The stored workshop grade; {@code 0} if unset. */
    public static int workshopGrade(LivingEntity entity) {
        return data(holder(entity)).getInt(WORKSHOP_GRADE);
    }

    /** Stores a new workshop grade on the holder. */
    public static void setWorkshopGrade(LivingEntity entity, int grade) {
        ManasSkillInstance holder = holder(entity);
        if (holder == null) return;
        // Unlike set, this always writes and marks dirty, even when the grade is unchanged.
        data(holder).putInt(WORKSHOP_GRADE, grade);
        holder.markDirty();
        SkillAPI.getSkillsFrom(entity).markDirty();
    }

    /**
     * Copy any counters on {@code from} that are not yet on {@code to} into {@code to}. Keys {@code to}
     * already holds are left untouched.
     */
    public static void transfer(ManasSkillInstance from, ManasSkillInstance to) {
        CompoundTag source = from.getOrCreateTag();
        // getOrCreateTag may leave an empty tag on from even when there is nothing to copy.
        if (!source.contains(TAG)) return;
        // When to has no counters, getCompound gives a fresh compound, which the put at the end
        // attaches.
        CompoundTag target = to.getOrCreateTag().getCompound(TAG);
        CompoundTag sourceData = source.getCompound(TAG);
        for (String key : sourceData.getAllKeys()) {
            // Existing keys on to win: from experiments=5 and to experiments=2 leaves 2. Copies
            // keep the two holders from sharing tag objects.
            if (!target.contains(key)) target.put(key, sourceData.get(key).copy());
        }
        // Nothing here marks to dirty.
        to.getOrCreateTag().put(TAG, target);
    }
}
