package org.cyvitix.fate_tensura_addon.race.servant.melusine;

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
 * Shared base for the Melusine stages. The flags are cumulative, so earlier skills stay granted.
 * Perry Dancer is not listed here: MelusineEvents grants it from stage 3 once Eternal Arms Mastery
 * is mastered.
 */
public abstract class MelusineRace extends ServantRace {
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
     * Three skills at every stage, then one per ascension and the three Noble Phantasms at the
     * last. Ray Horizon, which starts the dragon form, comes before Hollow Heart Albion, which
     * needs it. The list sizes are Base 3, first 4, second 5, third 6, last 9.
     */
    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        List<TensuraSkill> skills = new ArrayList<>();
        skills.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.B).get());
        skills.add(PersonalFateSkill.MELUSINE_TERRITORY_CREATION.get());
        skills.add(PersonalFateSkill.DRAGON_HEART.get());
        if (isMinimumFirstAscension()) {
            skills.add(PersonalFateSkill.ETERNAL_ARMS_MASTERY.get());
        }
        if (isMinimumSecondAscension()) {
            skills.add(PersonalFateSkill.RAY_HORIZON.get());
        }
        if (isMinimumThirdAscension()) {
            skills.add(PersonalFateSkill.FAIRY_KNIGHT_EX.get());
        }
        if (isMinimumLastAscension()) {
            skills.add(NoblePhantasmFateSkill.INNOCENCE_ARONDIGHT.get());
            skills.add(NoblePhantasmFateSkill.NOW_UNKNOWN.get());
            skills.add(NoblePhantasmFateSkill.HOLLOW_HEART_ALBION.get());
        }
        return skills;
    }

    /**
     * Returns 0 to 4 for a Melusine stage and -1 for anything else, including an entity with no
     * race. Checks run highest first because higher stages are also true for lower flags.
     */
    public static int stage(LivingEntity livingEntity) {
        if (RaceAPI.getRaceFrom(livingEntity).getRace().map(ManasRaceInstance::getRace).orElse(null)
                instanceof MelusineRace race) {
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

    /**
     * True for every Melusine stage, including Base at stage 0.
     */
    public static boolean isMelusine(LivingEntity livingEntity) {
        return stage(livingEntity) >= 0;
    }
}
