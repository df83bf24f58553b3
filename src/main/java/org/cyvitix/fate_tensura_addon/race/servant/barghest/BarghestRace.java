package org.cyvitix.fate_tensura_addon.race.servant.barghest;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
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
 * Shared base for the Barghest stages, the fairy counterpart of the Gawain line. The flags are
 * cumulative, so earlier skills stay granted. BarghestLord scales her forms by stage().
 */
public abstract class BarghestRace extends ServantRace {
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

    /**
     * Three skills at every stage, then one per ascension, with two at the last, as in the Gawain
     * line. The list sizes are Base 3, first 4, second 5, third 6, last 8.
     */
    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        List<TensuraSkill> skills = new ArrayList<>();
        skills.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.C).get());
        skills.add(PersonalFateSkill.BARGHEST_MAD_ENHANCEMENT.get());
        skills.add(NoblePhantasmFateSkill.FAIRY_SWORD_GALATINE.get());
        if (isMinimumFirstAscension()) {
            skills.add(PersonalFateSkill.NUMERAL_OF_THE_SAINT_B.get());
        }
        if (isMinimumSecondAscension()) {
            skills.add(PersonalFateSkill.WILD_RULE.get());
        }
        if (isMinimumThirdAscension()) {
            skills.add(PersonalFateSkill.FOUL_WEATHER.get());
        }
        // Both last-ascension skills share this one check.
        if (isMinimumLastAscension()) {
            skills.add(PersonalFateSkill.FAIRY_KNIGHT.get());
            skills.add(NoblePhantasmFateSkill.BLACK_DOG_GALATINE.get());
        }
        return skills;
    }

    /**
     * Returns 0 to 4 for a Barghest stage and -1 for anything else, including an entity with no
     * race. Checks run highest first because higher stages are also true for lower flags.
     */
    public static int stage(LivingEntity livingEntity) {
        if (RaceAPI.getRaceFrom(livingEntity).getRace().map(ManasRaceInstance::getRace).orElse(null)
                instanceof BarghestRace race) {
            if (race.isMinimumLastAscension())
                return 4;
            if (race.isMinimumThirdAscension())
                return 3;
            if (race.isMinimumSecondAscension())
                return 2;
            if (race.isMinimumFirstAscension())
                return 1;
            return 0;
        }
        return -1;
    }
}
