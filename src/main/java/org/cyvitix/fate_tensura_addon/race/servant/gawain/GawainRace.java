/*
 * Shared base for every Gawain stage. Subclasses override four ascension flags, all false here, to
 * mark their progress. getIntrinsicLearnable turns those flags into a skill list. The static stage
 * helper reads the entity's current race and maps the same flags to 0 to 4, or to -1 for a
 * non-Gawain entity.
 */
package org.cyvitix.fate_tensura_addon.race.servant.gawain;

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

public abstract class GawainRace extends ServantRace {
    /**
     * Later stages return true for every earlier flag as well as their own. stage and the skill
     * list both rely on that.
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
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        // A new mutable list is built on each call. Three entries are always present, then extras
        // are added in flag order. For example, a third-ascension race gets 3 + 1 + 1 + 1 = 6
        // entries, and a last-ascension race gets 8, because the last flag adds two skills.
        List<TensuraSkill> skills = new ArrayList<>();
        // The rank-keyed entry is chosen at the fixed rank B and then unwrapped with get(). The
        // rank is the same for every Gawain stage.
        skills.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.B).get());
        skills.add(IntrinsicFateSkill.RIDING.get());
        skills.add(NoblePhantasmFateSkill.EXCALIBUR_GALATINE.get());
        if (isMinimumFirstAscension()) {
            skills.add(PersonalFateSkill.NUMERAL_OF_THE_SAINT.get());
        }
        if (isMinimumSecondAscension()) {
            // Charisma is likewise picked at the fixed rank E.
            skills.add(IntrinsicFateSkill.CHARISMA.get(FateClassSkillRank.E).get());
        }
        if (isMinimumThirdAscension()) {
            skills.add(PersonalFateSkill.BELT_OF_BERTILAK.get());
        }
        if (isMinimumLastAscension()) {
            skills.add(PersonalFateSkill.NIGHTLESS.get());
            skills.add(NoblePhantasmFateSkill.SWORD_OF_REVOLVING_VICTORY.get());
        }
        return skills;
    }

    /**
     * Flags are checked from highest to lowest and the first match wins. For example,
     * ThirdAscensionGawainRace has its first three flags true and its last flag false, so it gets
     * 3. An entity with no race, or with a race outside GawainRace, gets -1, because null fails
     * the instanceof test.
     */
    public static int stage(LivingEntity livingEntity) {
        if (RaceAPI.getRaceFrom(livingEntity).getRace().map(ManasRaceInstance::getRace).orElse(null)
                instanceof GawainRace race) {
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
     * True for every Gawain stage, including the base one, since the base stage returns 0.
     */
    public static boolean isGawain(LivingEntity livingEntity) {
        return stage(livingEntity) >= 0;
    }
}
