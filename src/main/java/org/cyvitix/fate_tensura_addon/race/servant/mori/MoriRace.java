/*
 * Defines the shared base for the Mori stages. It has four ascension flags, all false here, which
 * each stage subclass overrides, and getIntrinsicLearnable, which builds the learnable skill list
 * from those flags. In the shown stages, a stage that turns on a later flag also turns on every
 * earlier one, so skills build up from one stage to the next.
 */
package org.cyvitix.fate_tensura_addon.race.servant.mori;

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
 * Shared base for the Mori stages. The flags are cumulative, so earlier skills stay granted.
 */
public abstract class MoriRace extends ServantRace {
    /**
     * These default to false and only the stage subclasses set them true. getIntrinsicLearnable
     * checks each flag on its own, so a subclass that set only a later flag would skip the earlier
     * skills.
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
     * Mad Enhancement and his lance at every stage, then one skill per ascension. The list sizes
     * are Base 2, first 3, second 4, third 5, last 6.
     */
    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        // Builds a new list on each call, so a caller can change it without touching other stages.
        // For example, ThirdAscensionMoriRace passes the first three checks and gets five entries.
        List<TensuraSkill> skills = new ArrayList<>();
        skills.add(IntrinsicFateSkill.MAD_ENHANCEMENT.get(FateClassSkillRank.D).get());
        skills.add(NoblePhantasmFateSkill.NINGEN_MUKOTSU.get());
        if (isMinimumFirstAscension()) {
            skills.add(PersonalFateSkill.MENTAL_POLLUTION_WICKED.get());
        }
        if (isMinimumSecondAscension()) {
            skills.add(PersonalFateSkill.BLOODSOAKED_RECKLESSNESS.get());
        }
        if (isMinimumThirdAscension()) {
            skills.add(PersonalFateSkill.DAREDEVIL_WARRIOR.get());
        }
        if (isMinimumLastAscension()) {
            skills.add(NoblePhantasmFateSkill.TYPE_A_SPIRIT_LIMITER.get());
        }
        return skills;
    }
}
