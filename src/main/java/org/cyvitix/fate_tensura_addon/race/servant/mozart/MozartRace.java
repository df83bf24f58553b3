/*
 * Shared parent of the Mozart stage races. Four boolean flags, overridden cumulatively by each
 * stage, drive which skills a stage offers. For the two evolvable skills, they also decide whether
 * the base skill or its evolution is listed. The static helpers look up an entity's current race,
 * check a flag on it, and swap a learned base skill for its evolution. The list view and the swap
 * meet in hasEarned, which counts an evolved skill that is already learned.
 */
package org.cyvitix.fate_tensura_addon.race.servant.mozart;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

public abstract class MozartRace extends ServantRace {
    /**
     * Each flag defaults to false. A stage subclass turns on every flag up to its own stage, and
     * both getIntrinsicLearnable and evolve read them.
     */
    public boolean isMinimumFirstAscension() {
        return false;
    }

    public boolean isMinimumSecondAscension() {
        return false;
    }

    public boolean isMinimumThirdAscension() {
        return false;
    }

    public boolean isMinimumLastAscension() {
        return false;
    }

    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        List<TensuraSkill> skills = new ArrayList<>();

        // Added with no condition, so even the base stage returns one skill.
        skills.add(PersonalFateSkill.MOZART_TERRITORY_CREATION.get());

        // Example: a second-ascension race whose entity has mastered Protection of the Music God
        // gets territory creation, Amadeus and Appreciation of Art. Appreciation stays because the
        // third-ascension flag is false, and that check short-circuits before hasEarned runs.
        if (this.isMinimumFirstAscension()) {
            // Shows Amadeus instead of its base skill once it has been earned.
            skills.add(isMinimumSecondAscension() && hasEarned(livingEntity, PersonalFateSkill.PROTECTION_OF_THE_MUSIC_GOD.get(), PersonalFateSkill.AMADEUS.get()) ? PersonalFateSkill.AMADEUS.get() : PersonalFateSkill.PROTECTION_OF_THE_MUSIC_GOD.get());
        }

        if (this.isMinimumSecondAscension()) {
            // Shows Melody of Angel instead of its base skill once it has been earned.
            skills.add(isMinimumThirdAscension() && hasEarned(livingEntity, PersonalFateSkill.APPRECIATION_OF_ART.get(), PersonalFateSkill.MELODY_OF_ANGEL.get()) ? PersonalFateSkill.MELODY_OF_ANGEL.get() : PersonalFateSkill.APPRECIATION_OF_ART.get());
        }

        if (this.isMinimumThirdAscension()) {
            skills.add(PersonalFateSkill.EINE_KLEINE_NACHTMUSIK.get());
        }

        if (this.isMinimumLastAscension()) {
            skills.add(NoblePhantasmFateSkill.REQUIEM_FOR_DEATH.get());
        }


        return skills;
    }

    /** True if the evolved skill is already learned or the base skill is mastered. */
    private static boolean hasEarned(LivingEntity livingEntity, ManasSkill base, ManasSkill evolved) {
        SkillStorage skills = SkillAPI.getSkillsFrom(livingEntity);
        // The evolved skill is checked first, so it still counts after evolve has forgotten the
        // base skill.
        if (skills.getSkill(evolved).isPresent()) return true;
        // A base skill that was never learned gives an empty Optional, so the result is false.
        return skills.getSkill(base).map(i -> i.isMastered(livingEntity)).orElse(false);
    }

    /**
     * Acts only while the entity's current race has at least the second-ascension flag.
     */
    public static void evolveProtectionIfEligible(LivingEntity livingEntity) {
        evolve(livingEntity, MozartRace::isMinimumSecondAscension,
                PersonalFateSkill.PROTECTION_OF_THE_MUSIC_GOD.get(), PersonalFateSkill.AMADEUS.get());
    }

    /**
     * Acts only while the entity's current race has at least the third-ascension flag.
     */
    public static void evolveAppreciationIfEligible(LivingEntity livingEntity) {
        evolve(livingEntity, MozartRace::isMinimumThirdAscension,
                PersonalFateSkill.APPRECIATION_OF_ART.get(), PersonalFateSkill.MELODY_OF_ANGEL.get());
    }

    // Replaces the learned base skill with its evolution once the Mozart race has reached the required stage.
    private static void evolve(LivingEntity livingEntity, Predicate<MozartRace> stageReached, ManasSkill from, ManasSkill to) {
        // An entity with no race maps to null, which then fails the instanceof test.
        ManasRace race = RaceAPI.getRaceFrom(livingEntity).getRace().map(ManasRaceInstance::getRace).orElse(null);
        // The predicate runs on the stage instance, so it sees that subclass's override of the
        // flag.
        if (!(race instanceof MozartRace mozart) || !stageReached.test(mozart)) return;

        SkillStorage skills = SkillAPI.getSkillsFrom(livingEntity);
        // Nothing is learned when the base skill is not held. Mastery is not checked in this
        // method.
        if (skills.getSkill(from).isEmpty()) return;
        // Forgetting before learning leaves the entity holding the evolved skill and not the base
        // one.
        skills.forgetSkill(from);
        skills.learnSkill(to);
    }
}
