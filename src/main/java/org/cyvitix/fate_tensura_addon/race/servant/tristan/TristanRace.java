package org.cyvitix.fate_tensura_addon.race.servant.tristan;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;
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
 * Shared base for the Tristan stages. The flags are cumulative, so earlier skills stay granted.
 * From stage 2 a mastered Harp of Healing becomes In Sonorous Praise of Love
 * (HarpOfHealingSkill.evolve).
 */
public abstract class TristanRace extends ServantRace {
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
     * Four skills at every stage, then one per ascension, with Failnaught and its Painful Lament at
     * the last. The harp slot offers the sonorous form once it is held, so the swap is never
     * undone. Weakness of Poison is his from the start; Reversal, at the third ascension, overrides
     * it.
     */
    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        List<TensuraSkill> skills = new ArrayList<>();
        skills.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.B).get());
        skills.add(IntrinsicFateSkill.INDEPENDENT_ACTION.get(FateClassSkillRank.B).get());
        if (SkillAPI.getSkillsFrom(livingEntity).getSkill(PersonalFateSkill.SONOROUS_PRAISE.get()).isPresent()) {
            skills.add(PersonalFateSkill.SONOROUS_PRAISE.get());
        } else {
            skills.add(PersonalFateSkill.HARP_OF_HEALING.get());
        }
        skills.add(PersonalFateSkill.WEAKNESS_POISON.get());
        if (isMinimumFirstAscension()) {
            skills.add(PersonalFateSkill.UNBLESSED_BIRTH.get());
        }
        if (isMinimumSecondAscension()) {
            skills.add(PersonalFateSkill.ADMONISHMENT.get());
        }
        if (isMinimumThirdAscension()) {
            skills.add(PersonalFateSkill.REVERSAL.get());
        }
        // The bow and the music played on it share the last check.
        if (isMinimumLastAscension()) {
            skills.add(NoblePhantasmFateSkill.FAILNAUGHT.get());
            skills.add(NoblePhantasmFateSkill.PAINFUL_LAMENT.get());
        }
        return skills;
    }

    /**
     * Returns 0 to 4 for a Tristan stage and -1 for anything else, including an entity with no
     * race. Checks run highest first because higher stages are also true for lower flags.
     */
    public static int stage(LivingEntity livingEntity) {
        if (RaceAPI.getRaceFrom(livingEntity).getRace().map(ManasRaceInstance::getRace).orElse(null)
                instanceof TristanRace race) {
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
     * True for every Tristan stage, including Base at stage 0.
     */
    public static boolean isTristan(LivingEntity livingEntity) {
        return stage(livingEntity) >= 0;
    }
}
