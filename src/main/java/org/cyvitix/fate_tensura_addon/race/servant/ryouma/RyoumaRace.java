/*
 * Shared base for the five Ryouma race stages. Subclasses switch on a cumulative set of the four
 * ascension flags, which decide both the skills getIntrinsicLearnable offers and the value stage
 * derives from an entity's current race; isRyouma only checks that stage is not negative.
 */
package org.cyvitix.fate_tensura_addon.race.servant.ryouma;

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

public abstract class RyoumaRace extends ServantRace {

    /**
     * All flags default to false; each stage subclass overrides every flag up to its own rank,
     * keeping the set cumulative.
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
        // The noble phantasm Oryou is added before any flag check, so even the base stage has it.
        // A new list is built per call; a second-ascension race gets Magic Resistance C, Riding,
        // Oryou, Hero of the Restoration and Charisma C+, five skills.
        List<TensuraSkill> skills = new ArrayList<>();
        // class skills
        skills.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.C).get());
        skills.add(IntrinsicFateSkill.RIDING.get());

        // np
        skills.add(NoblePhantasmFateSkill.ORYOU.get());

        // ascension skills
        if (this.isMinimumFirstAscension()) skills.add(PersonalFateSkill.HERO_OF_THE_RESTORATION.get());
        if (this.isMinimumSecondAscension()) skills.add(IntrinsicFateSkill.CHARISMA.get(FateClassSkillRank.C_PLUS).get());
        if (this.isMinimumThirdAscension()) skills.add(PersonalFateSkill.EIGHT_PROPOSALS.get());
        if (this.isMinimumLastAscension()) {
            skills.add(PersonalFateSkill.RYOUMA_RAMPAGE.get());
            skills.add(NoblePhantasmFateSkill.LIKE_A_SOARING_DRAGON.get());
        }
        return skills;
    }

    /** Ryouma stages:
     * -1 -> Not Ryouma
     *  0 -> Base
     *  1 -> First
     *  2 -> Second
     *  3 -> Third
     *  4 -> Last
     */
    public static int stage(LivingEntity entity) {
        var race = RaceAPI.getRaceFrom(entity).getRace().map(ManasRaceInstance::getRace).orElse(null);
        if(race instanceof RyoumaRace ryouma) {
            // Checked from last to first so the highest true flag wins; with no race on the entity
            // the value is null, fails the instanceof test and yields -1.
            if(ryouma.isMinimumLastAscension()) return 4;
            if(ryouma.isMinimumThirdAscension()) return 3;
            if(ryouma.isMinimumSecondAscension()) return 2;
            if(ryouma.isMinimumFirstAscension()) return 1;
            return 0;
        }
        return -1;
    }

    public static boolean isRyouma(LivingEntity entity) {
        return stage(entity) >= 0;
    }
}
