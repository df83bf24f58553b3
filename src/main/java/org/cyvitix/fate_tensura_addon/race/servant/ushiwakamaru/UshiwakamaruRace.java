/*
 * Holds the shared behaviour of every Ushiwakamaru stage. The skills a stage offers are chosen
 * from four ascension flags that the stage subclasses override. Static helpers read the entity's
 * current race as a stage number and upgrade a personal skill once that stage is reached. Skill
 * ownership and mastery are read from the entity's SkillStorage.
 */
package org.cyvitix.fate_tensura_addon.race.servant.ushiwakamaru;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

public abstract class UshiwakamaruRace extends ServantRace {

    /**
     * Subclasses turn these flags on cumulatively: each stage sets its own flag and every lower
     * one. getIntrinsicLearnable tests lower flags before higher ones, so a higher flag on its own
     * would not unlock its skills.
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
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance instance, LivingEntity entity) {
        List<TensuraSkill> skills = new ArrayList<>();
        // Riding, Magic Resistance C and Usumidori are listed at every stage, including Base.
        skills.add(IntrinsicFateSkill.RIDING.get());
        skills.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.C).get());
        skills.add(NoblePhantasmFateSkill.USUMIDORI.get());

        if (this.isMinimumFirstAscension()) {
            // Exactly one of the two skills is listed. At stage 2 with Tactique mastered,
            // hasEarned is true and Tengu Art of War is listed. At stage 1 the false second flag
            // short-circuits the check, so Tactique is listed even when mastered.
            skills.add(this.isMinimumSecondAscension() && hasEarned(entity, PersonalFateSkill.TACTIQUE.get(), PersonalFateSkill.TENGU_ART_OF_WAR.get())
                    ? PersonalFateSkill.TENGU_ART_OF_WAR.get()
                    : PersonalFateSkill.TACTIQUE.get());
            skills.add(NoblePhantasmFateSkill.WANDERING_TALES_OF_SHANA_OH.get());
        }

        if (this.isMinimumThirdAscension()) {
            skills.add(IntrinsicFateSkill.CHARISMA.get(FateClassSkillRank.C_PLUS).get());
            // Works like the Tactique choice, but needs the last flag, so only stage 4 can list
            // Lightning Speed.
            skills.add(this.isMinimumLastAscension() && hasEarned(entity, PersonalFateSkill.FEAT_OF_THE_SWALLOW.get(), PersonalFateSkill.LIGHTNING_SPEED.get())
                    ? PersonalFateSkill.LIGHTNING_SPEED.get()
                    : PersonalFateSkill.FEAT_OF_THE_SWALLOW.get());
        }

        return skills;
    }

    // True if the evolved skill is already owned or the base skill has been mastered.
    private static boolean hasEarned(LivingEntity entity, ManasSkill base, ManasSkill evolved) {
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        // Owning the evolved skill counts even after the base skill is gone, which is what swap
        // leaves behind.
        if (skills.getSkill(evolved).isPresent()) return true;
        // If the base skill is not owned at all, the result is false.
        return skills.getSkill(base).map(instance -> instance.isMastered(entity)).orElse(false);
    }

    // Ascension stage 0-4 of the entity's race, or -1 if it is not an Ushiwakamaru race.
    public static int stage(LivingEntity entity) {
        // An entity with no race gives null, which fails the instanceof test and returns -1.
        ManasRace race = RaceAPI.getRaceFrom(entity).getRace().map(io.github.manasmods.manascore.race.api.ManasRaceInstance::getRace).orElse(null);
        if (race instanceof UshiwakamaruRace ushi) {
            if (ushi.isMinimumLastAscension()) return 4;
            if (ushi.isMinimumThirdAscension()) return 3;
            if (ushi.isMinimumSecondAscension()) return 2;
            if (ushi.isMinimumFirstAscension()) return 1;
            return 0;
        }
        return -1;
    }

    public static void evolveTactiqueIfEligible(LivingEntity entity) {
        // Checks only the stage, not mastery. swap itself makes sure Tactique is actually owned.
        if (stage(entity) >= 2) {
            swap(entity, PersonalFateSkill.TACTIQUE.get(), PersonalFateSkill.TENGU_ART_OF_WAR.get());
        }
    }

    public static void evolveSwallowIfEligible(LivingEntity entity) {
        if (stage(entity) >= 4) {
            swap(entity, PersonalFateSkill.FEAT_OF_THE_SWALLOW.get(), PersonalFateSkill.LIGHTNING_SPEED.get());
        }
    }

    private static void swap(LivingEntity entity, ManasSkill from, ManasSkill to) {
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        // Does nothing when the old skill is absent, so repeated calls after a swap have no effect
        // and never grant the new skill outright.
        if (skills.getSkill(from).isEmpty()) return;
        skills.forgetSkill(from);
        skills.learnSkill(to);
    }
}
