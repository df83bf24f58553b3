/*
 * Holds the skill logic shared by the Nobunaga race stages. Each concrete stage overrides the four
 * ascension flags, and getIntrinsicLearnable stacks skill groups by checking those flags in order.
 * The stages raise the flags cumulatively, so a later stage also gets every earlier group. The
 * static evolveStrategyIfEligible reads the entity's current race and, at the third ascension or
 * beyond, swaps a held Strategy skill for Nobunaga Tactic.
 */
package org.cyvitix.fate_tensura_addon.race.servant.nobunaga;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

public abstract class NobunagaRace extends ServantRace {
    /**
     * All four flags default to false, and each stage raises every flag up to its own level.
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
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance instance, LivingEntity livingEntity) {
        // For example, a third ascension entity whose Strategy is mastered gets seven entries:
        // Magic Resistance B, Independent Action B, Demon King, Unifying the Nation by Force,
        // Nobunaga Tactic, Charisma B-, and Three Line Formation.
        List<TensuraSkill> skills = new ArrayList<>();
        // base skills
        skills.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.B).get());
        skills.add(IntrinsicFateSkill.INDEPENDENT_ACTION.get(FateClassSkillRank.B).get());
        skills.add(PersonalFateSkill.DEMON_KING.get());

        // first ascension skills
        if (this.isMinimumFirstAscension()) {
            skills.add(PersonalFateSkill.UNIFYING_THE_NATION_BY_FORCE.get());
        }
        // second ascension skills
        if (this.isMinimumSecondAscension()) {
            // Offer Nobunaga Tactic only from the third ascension once it is earned; otherwise offer Strategy
            if (this.isMinimumThirdAscension() && NobunagaRace.hasEarnedNobunagaTactic(livingEntity)) {
                // Strategy and Nobunaga Tactic never appear together here, because the second
                // ascension slot holds one or the other.
                skills.add(PersonalFateSkill.NOBUNAGA_TACTIC.get());
            } else {
                skills.add(PersonalFateSkill.STRATEGY.get());
            }
        }
        // third ascension skills
        if (this.isMinimumThirdAscension()) {
            skills.add(IntrinsicFateSkill.CHARISMA.get(FateClassSkillRank.B_MINUS).get());
            skills.add(NoblePhantasmFateSkill.THREE_LINE_FORMATION.get());
        }
        // last ascension skills
        if (this.isMinimumLastAscension()) {
            skills.add(NoblePhantasmFateSkill.PAPIYAS.get());
        }
        return skills;
    }

    /**
     * Returns true when the entity already holds Nobunaga Tactic, or when it holds Strategy and
     * that skill is mastered; an entity holding neither gives false.
     */
    private static boolean hasEarnedNobunagaTactic(LivingEntity livingEntity) {
        SkillStorage skillStorage = SkillAPI.getSkillsFrom(livingEntity);
        // Already learned outright - no need to check Strategy
        if (skillStorage.getSkill(PersonalFateSkill.NOBUNAGA_TACTIC.get()).isPresent()) {
            return true;
        }
        // Otherwise, only earned once Strategy is mastered
        return skillStorage.getSkill(PersonalFateSkill.STRATEGY.get())
                .map(strategy -> strategy.isMastered(livingEntity))
                .orElse(false);
    }

    /**
     * If the entity's race is a Nobunaga at the third ascension or higher and it holds the
     * Strategy skill, replaces Strategy with Nobunaga Tactic. Does nothing otherwise.
     */
    public static void evolveStrategyIfEligible(LivingEntity livingEntity) {
        ManasRace race = RaceAPI.getRaceFrom(livingEntity)
                .getRace()
                .map(ManasRaceInstance::getRace)
                .orElse(null);
        // An entity with no race maps to null, which fails the instanceof test, so it also returns
        // here.
        if (!(race instanceof NobunagaRace nobunagaRace) || !nobunagaRace.isMinimumThirdAscension()) {
            return;
        }

        ManasSkill strategy = PersonalFateSkill.STRATEGY.get();
        SkillStorage skillStorage = SkillAPI.getSkillsFrom(livingEntity);
        // Unlike hasEarnedNobunagaTactic, this check does not require Strategy to be mastered;
        // holding it is enough.
        if (skillStorage.getSkill(strategy).isEmpty()) {
            return;
        }

        // Strategy is dropped before Nobunaga Tactic is added, so the swap puts Tactic where
        // Strategy was.
        skillStorage.forgetSkill(strategy);
        skillStorage.learnSkill(PersonalFateSkill.NOBUNAGA_TACTIC.get());
    }
}
