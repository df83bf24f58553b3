/*
 * Builds the learnable skill list shared by the Nobukatsu race stages. Four ascension flags
 * default to false, and each stage subclass overrides the ones it has reached.
 * getIntrinsicLearnable reads those flags on every call, so a stage changes its skills only by
 * overriding flags, with no list code of its own. Skills come back in a fixed order: the class
 * skills first, then the ascension skills from lowest to highest.
 */
package org.cyvitix.fate_tensura_addon.race.servant.nobukatsu;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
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
 * Shared base for the Nobukatsu stages. The flags are cumulative, so earlier skills stay granted.
 */
public abstract class NobukatsuRace extends ServantRace {
    /**
     * A subclass must also return true for every lower flag, because each flag adds only its own
     * skill and nothing else fills the gap.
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

    /**
     * His two class skills at every stage, then one skill per ascension. The list sizes are Base 2,
     * first 3, second 4, third 5, last 6.
     */
    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        List<TensuraSkill> skills = new ArrayList<>();
        skills.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.D).get());
        skills.add(IntrinsicFateSkill.INDEPENDENT_ACTION.get(FateClassSkillRank.C).get());
        // These are separate ifs rather than else-if, so the third-ascension subclass, with three
        // flags true, gets all three personal skills.
        if (isMinimumFirstAscension()) {
            skills.add(PersonalFateSkill.CLUMSY_SCHEMES.get());
        }
        if (isMinimumSecondAscension()) {
            skills.add(PersonalFateSkill.INTO_THE_HEAVENS.get());
        }
        if (isMinimumThirdAscension()) {
            skills.add(PersonalFateSkill.WAR_TORN_FLOWER.get());
        }
        if (isMinimumLastAscension()) {
            skills.add(NoblePhantasmFateSkill.MANJUSAKA.get());
        }
        return skills;
    }
}
