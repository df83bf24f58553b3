/*
 * Shared base for the five Roland race stages. Each subclass turns on a cumulative set of the four
 * ascension flags, and those flags drive both which skills getIntrinsicLearnable returns and the
 * number stage computes from an entity's current race. isRoland is just a stage check, so any race
 * extending this class counts.
 */
package org.cyvitix.fate_tensura_addon.race.servant.roland;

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

public abstract class RolandRace extends ServantRace {

    /**
     * The four flags default to false; a stage subclass overrides every flag up to its own rank so
     * that later checks can assume the earlier ones hold.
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
        // A fresh list is built on every call. For a third-ascension race this yields Magic
        // Resistance A, Riding, Bitter Tears, Diamond Body and Olifant, five skills in that order.
        List<TensuraSkill> skills = new ArrayList<>();
        // class skills
        skills.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.A).get());
        skills.add(IntrinsicFateSkill.RIDING.get());

        // personal skills
        if (this.isMinimumFirstAscension()) skills.add(PersonalFateSkill.BITTER_TEARS.get());
        if (this.isMinimumSecondAscension()) skills.add(PersonalFateSkill.DIAMOND_BODY.get());

        // np
        if (this.isMinimumThirdAscension()) skills.add(NoblePhantasmFateSkill.OLIFANT.get());
        if (this.isMinimumLastAscension()) {
            skills.add(NoblePhantasmFateSkill.ROLAND_DURANDAL.get());
            skills.add(NoblePhantasmFateSkill.SECRET_OF_DURANDAL.get());
        }
        return skills;
    }

    /** Roland stages:
     * -1 -> Not Roland
     *  0 -> Base
     *  1 -> First
     *  2 -> Second
     *  3 -> Third
     *  4 -> Last
     */
    public static int stage(LivingEntity entity) {
        var race = RaceAPI.getRaceFrom(entity).getRace().map(ManasRaceInstance::getRace).orElse(null);
        if(race instanceof RolandRace roland) {
            // Flags are tested from highest to lowest, so the first true one sets the stage; an
            // entity without a race gets null, fails the instanceof test and falls through to -1.
            if(roland.isMinimumLastAscension()) return 4;
            if(roland.isMinimumThirdAscension()) return 3;
            if(roland.isMinimumSecondAscension()) return 2;
            if(roland.isMinimumFirstAscension()) return 1;
            return 0;
        }
        return -1;
    }

    public static boolean isRoland(LivingEntity entity) {
        return stage(entity) >= 0;
    }
}
