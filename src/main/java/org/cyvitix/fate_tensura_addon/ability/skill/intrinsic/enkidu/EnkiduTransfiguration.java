/*
 * Stores a five-parameter rank build on the Transfiguration skill instance's tag, checks it
 * against a point pool that grows with the Enkidu stage, and applies it as attribute modifiers
 * plus one learned Magic Resistance skill. allot validates a build against the current pool,
 * writes it and then calls refresh. refresh reads the stage and the stored ranks, falls back to
 * DEFAULT when they no longer fit, and sets or removes one modifier per attribute under a single
 * shared id. Presets live in a fixed-size list on the same tag and are read back only when they
 * still hold a well-formed build.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.enkidu;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.Arrays;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.race.servant.enkidu.EnkiduRace;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;
import org.jetbrains.annotations.Nullable;

/**
 * Transfiguration: a free-distribution stat system. The entity holds a stat
 * pool per evolution stage and allocates it across 5 parameters ranked E→A+.
 * Ranks translate into attribute modifiers, a Magic Resistance skill and a
 * luck rank via {@link #refresh} and {@link #luck}.
 */
public final class EnkiduTransfiguration {
    private EnkiduTransfiguration() {}

    /** Parameter/rank indices. */
    public static final int STRENGTH = 0, ENDURANCE = 1, AGILITY = 2, LUCK = 3, MAGIC_RESISTANCE = 4;
    /**
     * PRESETS is the number of preset slots; savePreset pads the stored list to exactly this many
     * entries.
     */
    public static final int PARAMS = 5, PRESETS = 4;
    public static final String[] PARAM_KEYS = {"strength", "endurance", "agility", "luck", "magic_resistance"};
    /**
     * valid accepts a rank index only below RANKS.length, so COST, MR_RANKS, LUCK_RANKS and the
     * rows of every stat table must all keep six entries.
     */
    public static final String[] RANKS = {"E", "D", "C", "B", "A", "A+"};
    /** Point cost to hold each rank. */
    public static final int[] COST = {3, 4, 5, 6, 7, 9};
    /** Free-allocation pool per stage. */
    public static final int[] POOL = {23, 27, 33, 39, 45};
    public static final int INCARNATED_EXTRA = 30;

    /**
     * Costs 6+5+5+3+4 = 23, exactly POOL[0], so this fallback build fits every stage's pool.
     */
    private static final int[] DEFAULT = {3, 2, 2, 0, 1}; // B, C, C, E, D
    private static final FateClassSkillRank[] MR_RANKS = {FateClassSkillRank.E, FateClassSkillRank.D,
            FateClassSkillRank.C, FateClassSkillRank.B, FateClassSkillRank.A, FateClassSkillRank.A_PLUS};
    public static final FateLuck.Rank[] LUCK_RANKS = {FateLuck.Rank.E, FateLuck.Rank.D, FateLuck.Rank.C, FateLuck.Rank.B, FateLuck.Rank.A, FateLuck.Rank.A_PLUS};

    // rows by rank, columns by stage; the first row is the baseline with no bonus
    public static final double[][] STR = {
            {1, 1, 1, 1, 1}, {1, 1, 1, 1.5, 2}, {1, 1.5, 2, 2.5, 3},
            {2, 2.5, 3, 3.5, 4}, {3, 3.5, 4, 4.5, 5}, {3.5, 4, 4.5, 5, 5.5}
    };
    /**
     * Endurance ranks index both this table and SHP. refresh applies only the difference from row
     * 0, so endurance A at stage 2 adds 450 − 50 = 400 max health.
     */
    public static final double[][] HP = {
            {10, 20, 50, 100, 400}, {20, 40, 150, 200, 600}, {30, 100, 250, 400, 800},
            {40, 200, 350, 600, 1000}, {50, 200, 450, 800, 1400}, {80, 250, 550, 900, 1600}
    };
    public static final double[][] SHP = {
            {40, 80, 200, 400, 1600}, {80, 160, 600, 800, 2400}, {120, 400, 1000, 1600, 3200},
            {160, 320, 1400, 2400, 4000}, {200, 400, 1800, 3200, 4800}, {320, 440, 2200, 3600, 5200}
    };
    /**
     * Row 0 holds negative values, but refresh subtracts row 0, so rank E always yields a zero
     * bonus rather than a penalty.
     */
    public static final double[][] ATK_SPEED = {
            {-0.5, -0.4, -0.3, -0.1, 0}, {0, 0.05, 0.1, 0.15, 0.2}, {0.2, 0.25, 0.3, 0.35, 0.4},
            {0.4, 0.45, 0.5, 0.55, 0.6}, {0.6, 0.65, 0.7, 0.75, 0.8}, {0.7, 0.75, 0.8, 0.85, 0.9}
    };
    public static final double[][] SPEED = {
            {-0.02, -0.01, 0, 0.01, 0.02}, {0, 0.01, 0.02, 0.03, 0.04}, {0.02, 0.03, 0.04, 0.05, 0.06},
            {0.04, 0.05, 0.06, 0.07, 0.08}, {0.06, 0.07, 0.08, 0.09, 0.1}, {0.07, 0.08, 0.09, 0.1, 0.12}
    };

    /**
     * All five attributes share this id, so set can replace a modifier and clear can remove it by
     * id alone.
     */
    private static final ResourceLocation MODIFIER = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "transfiguration");
    private static final String RANKS_KEY = "Ranks";
    private static final String PRESETS_KEY = "Presets";

    @Nullable
    public static ManasSkillInstance instance(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.TRANSFIGURATION.get()).orElse(null);
    }

    /** The free-allocation pool for this entity given its current stage. */
    public static int pool(LivingEntity entity) {
        // A negative stage is clamped to 0, which gives the smallest pool of 23.
        return POOL[Math.max(0, EnkiduRace.stage(entity))];
    }

    /**
     * Example: B,C,C,E,D costs 23, while A+ in all five parameters costs 45, which equals the
     * final stage's pool.
     */
    public static int cost(int[] ranks) {
        int total = 0;
        for (int rank : ranks) total += COST[rank];
        return total;
    }

    /**
     * A null array, a length other than five or any index outside 0..5 fails before cost is
     * computed. Callers pass Integer.MAX_VALUE to check only shape and range, leaving the pool
     * check to others.
     */
    public static boolean valid(int[] ranks, int pool) {
        if (ranks == null || ranks.length != PARAMS) return false;
        for (int rank : ranks) if (rank < 0 || rank >= RANKS.length) return false;
        return cost(ranks) <= pool;
    }

    public static int[] ranks(LivingEntity entity) {
        ManasSkillInstance instance = instance(entity);
        if (instance == null) return DEFAULT.clone();
        // When the key is missing, an empty array comes back; it fails the length check and yields
        // DEFAULT.
        int[] ranks = instance.getOrCreateTag().getIntArray(RANKS_KEY);
        // The pool is not checked here; refresh does that. DEFAULT is cloned so callers cannot
        // alter the shared array.
        return valid(ranks, Integer.MAX_VALUE) ? ranks : DEFAULT.clone();
    }

    /** Presets allow saving multiple builds. */
    @Nullable
    public static int[] preset(ManasSkillInstance instance, int slot) {
        // A missing list or one of another element type comes back empty, so any slot then returns
        // null.
        ListTag presets = instance.getOrCreateTag().getList(PRESETS_KEY, Tag.TAG_INT_ARRAY);
        if (slot < 0 || slot >= presets.size()) return null;
        // Padding entries written by savePreset are empty arrays, which fail valid and read as
        // null.
        int[] ranks = presets.getIntArray(slot);
        return valid(ranks, Integer.MAX_VALUE) ? ranks : null;
    }

    public static void savePreset(ManasSkillInstance instance, int slot, int[] ranks) {
        // The ranks are not validated on save; preset filters them on read instead.
        if (slot < 0 || slot >= PRESETS) return;
        CompoundTag tag = instance.getOrCreateTag();
        ListTag presets = tag.getList(PRESETS_KEY, Tag.TAG_INT_ARRAY);
        while (presets.size() < PRESETS) presets.add(new IntArrayTag(new int[0]));
        presets.set(slot, new IntArrayTag(ranks.clone()));
        // The list is put back explicitly because getList may have returned a new list that is not
        // attached to the tag.
        tag.put(PRESETS_KEY, presets);
        instance.markDirty();
    }

    public static boolean allot(LivingEntity entity, int[] ranks) {
        ManasSkillInstance instance = instance(entity);
        // Fails without the skill, or when the build costs more than the pool for the current
        // stage.
        if (instance == null || !valid(ranks, pool(entity))) return false;
        instance.getOrCreateTag().putIntArray(RANKS_KEY, ranks.clone());
        instance.markDirty();
        refresh(entity);
        return true;
    }

    /** Push the allocated ranks into actual attributes as a single named modifier per attribute. */
    public static void refresh(LivingEntity entity) {
        int stage = EnkiduRace.stage(entity);
        // A negative stage or a missing skill removes every modifier; the learned Magic Resistance
        // skill is left as it is.
        if (stage < 0 || instance(entity) == null) {
            clear(entity);
            return;
        }
        int[] r = ranks(entity);
        // A stored build that costs more than the current pool is replaced by DEFAULT only for
        // this application; the tag keeps the stored build. Example: strength A at stage 2 then
        // adds 4 − 1 = 3 attack damage.
        if (cost(r) > pool(entity)) r = DEFAULT.clone();
        set(entity, Attributes.ATTACK_DAMAGE, STR[r[STRENGTH]][stage] - STR[0][stage]);
        set(entity, Attributes.MAX_HEALTH, HP[r[ENDURANCE]][stage] - HP[0][stage]);
        set(entity, TensuraAttributes.MAX_SPIRITUAL_HEALTH, SHP[r[ENDURANCE]][stage] - SHP[0][stage]);
        set(entity, Attributes.ATTACK_SPEED, ATK_SPEED[r[AGILITY]][stage] - ATK_SPEED[0][stage]);
        set(entity, Attributes.MOVEMENT_SPEED, SPEED[r[AGILITY]][stage] - SPEED[0][stage]);
        // A lowered max-health modifier can leave current health above the new maximum, so health
        // is clamped down.
        if (entity.getHealth() > entity.getMaxHealth()) entity.setHealth(entity.getMaxHealth());
        magicResistance(entity, r[MAGIC_RESISTANCE]);
    }

    private static void clear(LivingEntity entity) {
        for (Holder<Attribute> attribute : Arrays.asList(Attributes.ATTACK_DAMAGE, Attributes.MAX_HEALTH, TensuraAttributes.MAX_SPIRITUAL_HEALTH, Attributes.ATTACK_SPEED, Attributes.MOVEMENT_SPEED)) {
            AttributeInstance instance = entity.getAttribute(attribute);
            if (instance != null && instance.getModifier(MODIFIER) != null) instance.removeModifier(MODIFIER);
        }
    }

    private static void set(LivingEntity entity, Holder<Attribute> attribute, double amount) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return;
        AttributeModifier existing = instance.getModifier(MODIFIER);
        // An existing modifier within 1e-6 of the target is kept, so repeated refresh calls do not
        // re-add identical modifiers.
        if (existing != null && Math.abs(existing.amount() - amount) < 1.0E-6) return;
        if (existing != null) instance.removeModifier(MODIFIER);
        // A zero bonus, such as any rank E, leaves no modifier on the attribute at all.
        if (Math.abs(amount) > 1.0E-6) {
            instance.addPermanentModifier(new AttributeModifier(MODIFIER, amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /** The Magic Resistance skill for the given rank index. */
    public static TensuraSkill magicResistance(int rank) {
        // Rank indices 0..5 map through MR_RANKS from E up to A+.
        return IntrinsicFateSkill.MAGIC_RESISTANCE.get(MR_RANKS[rank]).get();
    }

    /** Keep exactly one Magic Resistance rank learned: the one matching {@code rank}. */
    private static void magicResistance(LivingEntity entity, int rank) {
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        ManasSkill target = magicResistance(rank);
        // Loops over every FateClassSkillRank value, not just the six in MR_RANKS, so any other
        // learned rank is also forgotten.
        for (FateClassSkillRank existing : FateClassSkillRank.values()) {
            ManasSkill skill = IntrinsicFateSkill.MAGIC_RESISTANCE.get(existing).get();
            if (skill != target && skills.getSkill(skill).isPresent()) skills.forgetSkill(skill);
        }
        // Learns the target only when it is missing, so a refresh that changes nothing leaves the
        // skills untouched.
        if (skills.getSkill(target).isEmpty()) skills.learnSkill(target);
    }

    @Nullable
    public static FateLuck.Rank luck(LivingEntity entity) {
        // Returns null for a non-Enkidu entity or an entity without the skill; an invalid stored
        // build falls back to DEFAULT, whose luck rank is E.
        return EnkiduRace.isEnkidu(entity) && instance(entity) != null ? LUCK_RANKS[ranks(entity)[LUCK]] : null;
    }
}
