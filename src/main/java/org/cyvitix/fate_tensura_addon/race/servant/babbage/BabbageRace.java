package org.cyvitix.fate_tensura_addon.race.servant.babbage;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.api.Races;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Base for Babbage's ascension chain. Carries the shared {@link #evolve}, {@link #evolveOverloadIfEligible}
 * (the OVERLOAD → Steam Engine Output Increase swap at the last ascension) and the {@link #stage} helpers;
 * concrete subclasses supply config and per-stage parameters.
 */
public abstract class BabbageRace extends ServantRace {

    /** Stage ResourceLocations indexed 0..4 (Base, First, Second, Third, Last ascensions). */
    private static final ResourceLocation[] STAGES = new ResourceLocation[]{
            AllRaces.BABBAGE_BASE,
            AllRaces.BABBAGE_FIRST_ASCENSION,
            AllRaces.BABBAGE_SECOND_ASCENSION,
            AllRaces.BABBAGE_THIRD_ASCENSION,
            AllRaces.BABBAGE_LAST_ASCENSION
    };

    /**
     * These default to false. Each stage subclass overrides them cumulatively, so a later stage
     * also answers true for every earlier one. Both stage() and the skill list below rely on that.
     */
    public boolean isMinimumFirstAscension() { return false; }

    public boolean isMinimumSecondAscension() { return false; }

    public boolean isMinimumThirdAscension() { return false; }

    public boolean isMinimumLastAscension() { return false; }

    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance raceInstance, LivingEntity entity) {
        List<TensuraSkill> skills = new ArrayList<>();

        skills.add(PersonalFateSkill.BABBAGE_ITEM_CONSTRUCTION.get());
        skills.add(PersonalFateSkill.OBSTINATE.get());
        skills.add(NoblePhantasmFateSkill.DIMENSION_OF_STEAM.get());

        // Offers add up by stage: a stage offers its own skill plus every earlier stage's skill.
        if (this.isMinimumFirstAscension()) {
            skills.add(PersonalFateSkill.MECHANISED_ARMOR.get());
        }
        if (this.isMinimumSecondAscension()) {
            skills.add(PersonalFateSkill.SINGLE_MINDEDNESS.get());
        }
        // From the third ascension the slot always offers exactly one of Overload or Steam Engine
        // Output Increase, never both.
        if (this.isMinimumThirdAscension()) {
            // At the last ascension the Overload slot becomes Steam Engine Output Increase, but only once the
            // holder already has it or has mastered Overload; otherwise Overload stays offered.
            if (this.isMinimumLastAscension() && hasEarned(entity, PersonalFateSkill.OVERLOAD.get(), PersonalFateSkill.STEAM_ENGINE_OUTPUT_INCREASE.get())) {
                skills.add(PersonalFateSkill.STEAM_ENGINE_OUTPUT_INCREASE.get());
            } else {
                skills.add(PersonalFateSkill.OVERLOAD.get());
            }
        }

        return skills;
    }

    /**
     * Whether the entity has already earned the evolved slot — either holds the evolved skill outright or
     * has the base skill mastered.
     */
    private static boolean hasEarned(LivingEntity entity, ManasSkill base, ManasSkill evolved) {
        // Holding the evolved skill is enough even if the base was never mastered. With neither
        // skill held this returns false.
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        if (skills.getSkill(evolved).isPresent()) return true;
        return skills.getSkill(base).map(s -> s.isMastered(entity)).orElse(false);
    }

    /** Returns the stage index (0 = base, 1 = first ascension, ..., 4 = last ascension); -1 if not Babbage. */
    public static int stage(LivingEntity entity) {
        ManasRace race = RaceAPI.getRaceFrom(entity).getRace()
                .map(ManasRaceInstance::getRace)
                .orElse(null);
        if (!(race instanceof BabbageRace babbage)) return -1;
        // Checked from highest to lowest, so a subclass answering true to several flags maps to
        // its highest stage.
        if (babbage.isMinimumLastAscension()) return 4;
        if (babbage.isMinimumThirdAscension()) return 3;
        if (babbage.isMinimumSecondAscension()) return 2;
        if (babbage.isMinimumFirstAscension()) return 1;
        return 0;
    }

    /**
     * Steps the entity to the next ascension stage. Returns true on success, false if the entity is not a Babbage
     * race, is already at the Last Ascension, or the next stage is not registered.
     */
    public static boolean evolve(LivingEntity entity) {
        int stage = stage(entity);
        // -1 means not Babbage and 4 means the Last Ascension. Both cases bail out here, which
        // also keeps STAGES[stage + 1] within its five entries.
        if (stage < 0 || stage >= 4) return false;
        ResourceLocation nextId = STAGES[stage + 1];
        ManasRace next = RaceAPI.getRaceRegistry().get(nextId);
        // An unregistered next stage leaves the current race untouched.
        if (next == null) return false;
        Races races = RaceAPI.getRaceFrom(entity);
        races.setRace(next, true);
        return true;
    }

    /**
     * Swaps OVERLOAD to the upgraded STEAM_ENGINE_OUTPUT_INCREASE on an entity that is at Last Ascension
     * AND still holds Overload. Does nothing otherwise.
     */
    public static void evolveOverloadIfEligible(LivingEntity entity) {
        // Below Last Ascension, or for a non-Babbage race (stage -1), the skills are not touched.
        if (stage(entity) < 4) return;
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        // Without Overload, nothing is learned, which also covers an entity that already holds
        // Steam Engine Output Increase. Repeated calls are therefore no-ops.
        if (skills.getSkill(PersonalFateSkill.OVERLOAD.get()).isEmpty()) return;
        // The Overload instance is dropped here. This method carries none of its state over to the
        // new skill.
        skills.forgetSkill(PersonalFateSkill.OVERLOAD.get());
        skills.learnSkill(PersonalFateSkill.STEAM_ENGINE_OUTPUT_INCREASE.get());
    }
}
