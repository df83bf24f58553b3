/*
 * Holds the logic shared by every Leonidas stage: four ascension flags, all false here, which each
 * stage subclass turns on cumulatively. getIntrinsicLearnable reads the flags to build the stage's
 * skill list. The static stage() reads the same flags to turn an entity's current race into a
 * number. isLeonidas depends on stage(), so changing a subclass's flags changes both its skills
 * and its reported stage.
 */
package org.cyvitix.fate_tensura_addon.race.servant.leonidas;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Leonidas servant race. Always grants Magic Resistance (C); further ascensions add Pride of the
 * Rearguard, Leonidas' Battle Continuation (or Defiance of the 300 if already owned), Warrior's
 * War Cry and Thermopylae Enomotia.
 */
public abstract class LeonidasRace extends ServantRace {

    /**
     * These defaults describe the base stage. Each subclass overrides the flags up to its own
     * stage with true, keeping every earlier flag true as well.
     */
    public boolean isMinimumFirstAscension() { return false; }
    public boolean isMinimumSecondAscension() { return false; }
    public boolean isMinimumThirdAscension() { return false; }
    public boolean isMinimumLastAscension() { return false; }

    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance race, LivingEntity entity) {
        // A new mutable list is built on each call. Magic Resistance at rank C is added
        // unconditionally, so even the base stage returns one entry.
        List<TensuraSkill> skills = new ArrayList<>();
        skills.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.C).get());
        if (isMinimumFirstAscension()) skills.add(PersonalFateSkill.PRIDE_OF_THE_REARGUARD.get());
        if (isMinimumSecondAscension()) {
            // Reads the entity's current skills on every call. Once the entity owns Defiance of
            // the 300, it takes the place of Battle Continuation, and this method never adds both.
            boolean defyOwned = SkillAPI.getSkillsFrom(entity).getSkill((ManasSkill) PersonalFateSkill.DEFIANCE_OF_THE_300.get()).isPresent();
            skills.add(defyOwned ? PersonalFateSkill.DEFIANCE_OF_THE_300.get() : PersonalFateSkill.LEONIDAS_BATTLE_CONTINUATION.get());
        }
        // Example: ThirdAscensionLeonidasRace, for an entity without Defiance, yields Magic
        // Resistance (C), Pride of the Rearguard, Leonidas' Battle Continuation and Warrior's War
        // Cry, four entries in that order.
        if (isMinimumThirdAscension()) skills.add(PersonalFateSkill.WARRIOR_WAR_CRY.get());
        if (isMinimumLastAscension()) skills.add(NoblePhantasmFateSkill.THERMOPYLAE_ENOMOTIA.get());
        return skills;
    }

    /** Stage index: -1 = not Leonidas, 0 = base, 1 = 1st, 2 = 2nd, 3 = 3rd, 4 = Last. */
    public static int stage(LivingEntity entity) {
        // An entity with no race gives null here, which fails the instanceof check below and so
        // returns -1.
        ManasRace race = RaceAPI.getRaceFrom(entity).getRace().map(ManasRaceInstance::getRace).orElse(null);
        if (race instanceof LeonidasRace leo) {
            // Flags are tested from the highest down, so the highest true flag wins.
            // ThirdAscension sets flags one to three, fails this test, and returns 3 at the next
            // one.
            if (leo.isMinimumLastAscension()) return 4;
            if (leo.isMinimumThirdAscension()) return 3;
            if (leo.isMinimumSecondAscension()) return 2;
            if (leo.isMinimumFirstAscension()) return 1;
            return 0;
        }
        return -1;
    }

    /**
     * True for any Leonidas stage, including the base stage at 0.
     */
    public static boolean isLeonidas(LivingEntity entity) {
        return stage(entity) >= 0;
    }
}
