package org.cyvitix.fate_tensura_addon.race.servant.morgan;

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
 * Shared base for the Morgan stages. The flags are cumulative, so earlier skills stay granted. Her
 * magecraft (Rhongomyniad and the gardens) is not listed here; MorganWorks teaches it.
 */
public abstract class MorganRace extends ServantRace {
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
     * Four skills at every stage (her class skills, with Territory and Item Construction), then one
     * per ascension, with From the End of the World and Roadless Camelot at the last. The list
     * sizes are Base 4, first 5, second 6, third 7, last 9.
     */
    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        List<TensuraSkill> skills = new ArrayList<>();
        skills.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.A).get());
        skills.add(PersonalFateSkill.MORGAN_MAD_ENHANCEMENT.get());
        skills.add(PersonalFateSkill.MORGAN_TERRITORY_CREATION.get());
        skills.add(PersonalFateSkill.MORGAN_ITEM_CONSTRUCTION.get());
        if (isMinimumFirstAscension()) {
            skills.add(PersonalFateSkill.FAIRY_EYES.get());
        }
        if (isMinimumSecondAscension()) {
            skills.add(PersonalFateSkill.CHARISMA_OF_DESIRE.get());
        }
        if (isMinimumThirdAscension()) {
            skills.add(PersonalFateSkill.PROTECTION_OF_THE_LAKE_C.get());
        }
        // Both last-ascension skills share this one check.
        if (isMinimumLastAscension()) {
            skills.add(PersonalFateSkill.FROM_THE_END_OF_THE_WORLD.get());
            skills.add(NoblePhantasmFateSkill.ROADLESS_CAMELOT.get());
        }
        return skills;
    }

    /**
     * Returns 0 to 4 for a Morgan stage and -1 for anything else, including an entity with no race.
     * Checks run highest first because higher stages are also true for lower flags.
     */
    public static int stage(LivingEntity livingEntity) {
        if (RaceAPI.getRaceFrom(livingEntity).getRace().map(ManasRaceInstance::getRace).orElse(null)
                instanceof MorganRace race) {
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
     * True for every Morgan stage, including Base at stage 0.
     */
    public static boolean isMorgan(LivingEntity livingEntity) {
        return stage(livingEntity) >= 0;
    }
}
