/*
 * Abstract base for magus lineage races, plus static helpers that read an entity's lineage, stage
 * and magecraft affinity through the race API. Subclasses provide family() and stage(). The family
 * is null for lineage-less races, and the stage indexes STAGE_IDS. Evolutions are declared empty
 * here, so a subclass must override the evolution getters to advance, building requirement maps
 * from the protected mastered, counter, workshop and rootOpen factories combined with all. The
 * static lookups chain together: affinity uses familyOf, familyOf uses of, and stageOf and
 * affinity fall back to casterStage when an entity has no lineage race.
 */
package org.cyvitix.fate_tensura_addon.race.magus;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.entity.magus.LesserHomunculusEntity;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagusAffinity;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.MagusProgress;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.TohsakaElements;
import org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.race.servant.baobhan.BaobhanRace;
import org.cyvitix.fate_tensura_addon.race.servant.cuchulainn.CuRace;
import org.cyvitix.fate_tensura_addon.race.servant.emiya.EmiyaRace;
import org.cyvitix.fate_tensura_addon.race.servant.emiyaassassin.EmiyaAssassinRace;
import org.cyvitix.fate_tensura_addon.race.servant.morgan.MorganRace;
import org.cyvitix.fate_tensura_addon.race.servant.mozart.MozartRace;
import org.cyvitix.fate_tensura_addon.race.servant.paracelsus.ParacelsusRace;
import org.cyvitix.fate_tensura_addon.race.servant.takeda.TakedaRace;
import org.jetbrains.annotations.Nullable;

/**
 * A magus family lineage race, advancing through magus stages.
 */
public abstract class MagusRace extends DefaultRace {
    /** Identifiers of the magus stages, indexed by stage. */
    public static final String[] STAGE_IDS = {"no_pedigree", "magus", "true_magus", "old_magus", "head_magus", "magicien"};

    /**
     * Every magus lineage uses the EASY difficulty.
     */
    public MagusRace() {
        super(ManasRace.Difficulty.EASY);
        this.applyDefaultAttributeModifiers();
    }

    /** Which family route this is, or null for none. */
    public abstract @Nullable MagusFamily family();

    /** The magus stage, an index into {@link #STAGE_IDS}. */
    public abstract int stage();

    @Override
    public void addAttributeModifiers(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        // Runs applyDefaultAttributeModifiers again before the parent adds modifiers to the
        // entity, so the parent always works with what that call has just set up.
        this.applyDefaultAttributeModifiers();
        super.addAttributeModifiers(raceInstance, livingEntity);
    }

    // Magus lineages carry no intrinsic skills and no built-in evolutions.
    @Override public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance raceInstance, LivingEntity livingEntity) { return new ArrayList<>(); }
    /**
     * Builds a fresh copy of getIntrinsicLearnable, so a subclass that overrides only that method
     * also changes the intrinsic skill list.
     */
    @Override public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance raceInstance, LivingEntity livingEntity) { return new ArrayList<>(this.getIntrinsicLearnable(raceInstance, livingEntity)); }
    @Override public void gainIntrinsicLearnable(ManasRaceInstance raceInstance, LivingEntity livingEntity) { }

    @Override public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity livingEntity) { return null; }
    @Override public @Nullable ManasRace getAwakeningEvolution(ManasRaceInstance raceInstance, LivingEntity livingEntity) { return null; }
    @Override public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity livingEntity) { return new ArrayList<>(); }
    @Override public @Nullable ManasRace getHarvestFestivalEvolution(ManasRaceInstance raceInstance, LivingEntity livingEntity) { return null; }

    /** The family-lineage race a living entity holds, or null if it is not a magus of any lineage. */
    public static @Nullable MagusRace of(LivingEntity entity) {
        // Gives null when the entity has no race instance.
        ManasRace race = RaceAPI.getRaceFrom(entity).getRace().map(ManasRaceInstance::getRace).orElse(null);
        // A MagusRace whose family is null, such as the stage-0 base race, counts as no lineage.
        if (race instanceof MagusRace magus && magus.family() != null) return magus;
        return null;
    }

    /** The magus family of an entity; lesser homunculi count as Einzbern. */
    public static @Nullable MagusFamily familyOf(LivingEntity entity) {
        // Checked before any race lookup, so a lesser homunculus is Einzbern whatever race data it
        // holds.
        if (entity instanceof LesserHomunculusEntity) return MagusFamily.EINZBERN;
        MagusRace race = of(entity);
        return race != null ? race.family() : null;
    }

    /** The magus stage of an entity, falling back to its Servant caster stage without a magus race. */
    public static int stageOf(LivingEntity entity) {
        MagusRace race = of(entity);
        // Falls back to casterStage, so a non-magus entity that is not a Servant gets -1.
        return race != null ? race.stage() : casterStage(entity);
    }

    /** The caster magus stage of a Servant race, or -1 for any other race. */
    public static int casterStage(LivingEntity entity) {
        // Gives -1 both when the entity has no race and when its race is not a ServantRace.
        return RaceAPI.getRaceFrom(entity).getRace().map(instance -> instance.getRace() instanceof ServantRace servant
                ? servant.casterMagusStage() : -1).orElse(-1);
    }

    /** Servant specialties take precedence over the affinity of the entity's magus family. */
    public static MagusAffinity affinity(LivingEntity entity, MagecraftField field) {
        // Checks run in a fixed order and the first match wins. All Servant specialties come
        // before lineage, family and caster fallbacks. The Morgan check below ignores the field,
        // so Morgan gets SPECIALTY for every field that the Mozart, Emiya, Emiya assassin,
        // Paracelsus, Takeda or Cu checks have not already matched.
        if (field == MagecraftField.ART && RaceAPI.getRaceFrom(entity).getRace().map(ManasRaceInstance::getRace).orElse(null) instanceof MozartRace) {
            return MagusAffinity.SPECIALTY;
        }
        if ((field == MagecraftField.PROJECTION || field == MagecraftField.REINFORCEMENT) && EmiyaRace.isEmiya(entity)) {
            return MagusAffinity.SPECIALTY;
        }
        if ((field == MagecraftField.REINFORCEMENT || field == MagecraftField.TIME)
                && EmiyaAssassinRace.stage(entity) >= 1) return MagusAffinity.SPECIALTY;
        if ((field == MagecraftField.ALCHEMY || field == MagecraftField.JEWEL)
                && ParacelsusRace.isParacelsus(entity)) return MagusAffinity.SPECIALTY;
        if ((field == MagecraftField.FIRE || field == MagecraftField.WATER || field == MagecraftField.WIND
                || field == MagecraftField.EARTH) && TakedaRace.isTakeda(entity)) return MagusAffinity.SPECIALTY;
        if (field == MagecraftField.RUNE && CuRace.isCu(entity)) return MagusAffinity.SPECIALTY;
        if (MorganRace.isMorgan(entity)) return MagusAffinity.SPECIALTY;
        if (field == MagecraftField.CURSE && BaobhanRace.isBaobhan(entity)) return MagusAffinity.SPECIALTY;
        // An Aozaki lineage settles every field through its own per-field affinity, before the
        // general family lookup.
        if (of(entity) instanceof AozakiRace aozaki) return aozaki.affinity(field);
        MagusFamily family = familyOf(entity);
        if (family == null) {
            // Without a family, a Servant with any caster stage (0 or higher) counts as another
            // magus. Anything else, including a magus race whose family is null, is a non-magus.
            return casterStage(entity) >= 0 ? MagusAffinity.OTHER_MAGUS : MagusAffinity.NON_MAGUS;
        }
        // A Tohsaka's chosen elements override the family's default element affinity.
        if (family == MagusFamily.TOHSAKA && field.isElement()) {
            // A null result means no chosen element applies, and control falls through to the
            // Tohsaka family default.
            MagusAffinity chosen = TohsakaElements.affinity(entity, field);
            if (chosen != null) return chosen;
        }
        return family.affinity(field);
    }

    // ---- EvolutionRequirement factories ------------------

    /** Progress towards mastering {@code skill}. */
    protected static EvolutionRequirement mastered(Supplier<? extends ManasSkill> skill) {
        return new EvolutionRequirement() {
            public float getProgress(ManasRaceInstance race, LivingEntity entity) {
                // Mastery over max mastery, clamped to 0..1. The max is floored at 1, so a max of
                // 0 divides by 1. For example, mastery 50 of 100 gives 0.5. A skill the entity
                // lacks gives 0.
                return SkillAPI.getSkillsFrom(entity).getSkill(skill.get()).map(instance ->
                        (float) Math.max(0D, Math.min(1D, instance.getMastery() / (double) Math.max(1, instance.getMaxMastery())))).orElse(0F);
            }
            public Component getRequirementComponent(ManasRaceInstance race, LivingEntity entity) {
                return Component.translatable("fate_tensura_addon.evolution.mastered", skill.get().getName());
            }
        };
    }

    /** A counted deed; {@code key}'s total lives in {@link MagusProgress}. */
    protected static EvolutionRequirement counter(String key, int needed) {
        return new EvolutionRequirement() {
            public float getProgress(ManasRaceInstance race, LivingEntity entity) {
                // Float division, capped at 1. For example, a count of 3 toward 5 gives 0.6, and a
                // count of 7 gives 1.
                return Math.min(1F, (float) MagusProgress.count(entity, key) / needed);
            }
            public Component getRequirementComponent(ManasRaceInstance race, LivingEntity entity) {
                // The translation key is built from the counter key, and the current count and the
                // target are passed as its arguments.
                return Component.translatable("fate_tensura_addon.evolution.count." + key, MagusProgress.count(entity, key), needed);
            }
        };
    }

    /** A workshop of at least {@code grade}. */
    protected static EvolutionRequirement workshop(int grade) {
        return new EvolutionRequirement() {
            public float getProgress(ManasRaceInstance race, LivingEntity entity) {
                // All or nothing. A grade at or above the threshold is complete, with no partial
                // progress below it.
                return MagusProgress.workshopGrade(entity) >= grade ? 1F : 0F;
            }
            public Component getRequirementComponent(ManasRaceInstance race, LivingEntity entity) {
                return Component.translatable("fate_tensura_addon.evolution.workshop", grade);
            }
        };
    }

    /** Complete only while the root has not yet been taken. */
    protected static EvolutionRequirement rootOpen() {
        return new EvolutionRequirement() {
            public float getProgress(ManasRaceInstance race, LivingEntity entity) {
                // Inverted counter: progress is full while "root_taken" is zero and drops to 0 as
                // soon as it is positive.
                return MagusProgress.count(entity, "root_taken") > 0 ? 0F : 1F;
            }
            public Component getRequirementComponent(ManasRaceInstance race, LivingEntity entity) {
                return Component.translatable(MagusProgress.count(entity, "root_taken") > 0
                        ? "fate_tensura_addon.evolution.root_taken" : "fate_tensura_addon.evolution.root_open");
            }
        };
    }

    /** An all-required requirement map, each requirement weighted evenly to a total of 100. */
    protected static Map<EvolutionRequirement, Float> all(EvolutionRequirement... requirements) {
        Map<EvolutionRequirement, Float> map = new LinkedHashMap<>();
        // Each requirement gets 100 divided by the count, so three requirements weigh about 33.33
        // each. With no arguments the loop never runs and the map is empty. The same instance
        // passed twice keeps only one entry, and the total then falls below 100. The linked map
        // keeps the argument order.
        for (EvolutionRequirement requirement : requirements) map.put(requirement, 100F / requirements.length);
        return map;
    }
}
