/*
 * Shared base for the Heracles servant stages. Subclasses override the ascension flags, and
 * getIntrinsicLearnable builds the intrinsic skill list from them, so later stages keep the skills
 * of earlier ones. Static helpers inspect the entity's skills through SkillAPI to choose between
 * HERACLES_BATTLE_CONTINUATION and INDOMITABLE, and to swap the former for the latter. There is no
 * second-ascension flag here, so the second stage offers the same skills as the first.
 */
package org.cyvitix.fate_tensura_addon.race.servant.heracles;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.heracles.BattleContinuationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.heracles.IndomitableSkill;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

public abstract class HeraclesRace extends ServantRace {
    /**
     * Every flag defaults to false, and each stage subclass overrides to true the thresholds it
     * has passed.
     */
    public boolean isMinimumFirstAscension() {
        return false;
    }

    public boolean isMinimumThirdAscension() {
        return false;
    }

    public boolean isMinimumLastAscension() {
        return false;
    }

    /**
     * The list is built fresh on each call. For example, a ThirdAscensionHeraclesRace gets the
     * three base skills, MIND_EYES_FAKE and one of the two continuation skills, five in total; the
     * last stage adds GOD_HAND for six.
     */
    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance instance, LivingEntity entity) {
        var skills = new ArrayList<TensuraSkill>();
        skills.add(PersonalFateSkill.HERACLES_MAD_ENHANCEMENT.get());
        skills.add(IntrinsicFateSkill.DIVINITY.get(FateClassSkillRank.A).get());
        skills.add(PersonalFateSkill.BRAVERY.get());

        if (this.isMinimumFirstAscension()) {
            skills.add(PersonalFateSkill.MIND_EYES_FAKE.get());
        }

        if (this.isMinimumThirdAscension()) {
            // If the entity already holds INDOMITABLE, that skill is offered instead of
            // HERACLES_BATTLE_CONTINUATION, so the list follows the swap made by
            // evolveBattleContinuationIfEligible.
            var heraclesSkill = HeraclesRace.hasIndomitable(entity) ?
                    PersonalFateSkill.INDOMITABLE.get() :
                    PersonalFateSkill.HERACLES_BATTLE_CONTINUATION.get();
            skills.add(heraclesSkill);
        }

        if (this.isMinimumLastAscension()) {
            skills.add(NoblePhantasmFateSkill.GOD_HAND.get());
        }

        return skills;
    }

    protected static boolean hasIndomitable(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.INDOMITABLE.get()).isPresent();
    }

    /**
     * True when any learned skill is a BattleContinuationSkill or IndomitableSkill instance; the
     * match is by type, not by registry entry.
     */
    public static boolean hasMovementMalusResistance(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getLearnedSkills().stream()
                .map(ManasSkillInstance::getSkill)
                .anyMatch(skill -> skill instanceof BattleContinuationSkill || skill instanceof IndomitableSkill);
    }

    /**
     * Does nothing unless the entity has HERACLES_BATTLE_CONTINUATION. Otherwise that skill is
     * forgotten first and INDOMITABLE is learned after it.
     */
    public static void evolveBattleContinuationIfEligible(LivingEntity entity) {
        var battleContinuation = PersonalFateSkill.HERACLES_BATTLE_CONTINUATION.get();
        var indomitable = PersonalFateSkill.INDOMITABLE.get();
        var skills = SkillAPI.getSkillsFrom(entity);

        if (skills.getSkill(battleContinuation).isEmpty()) {
            return;
        }

        skills.forgetSkill(battleContinuation);
        skills.learnSkill(indomitable);
    }
}
