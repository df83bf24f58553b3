package org.cyvitix.fate_tensura_addon.race.servant.okita;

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
 * Shared base for the Okita stages. The flags are cumulative, so earlier skills stay granted.
 * stage() drives her body ranks (OkitaEvents), the fit chance of Weak Constitution and its change
 * into Absolute Blade.
 */
public abstract class OkitaRace extends ServantRace {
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
     * Three skills at every stage, then one per ascension, with two at the last. The third slot
     * holds Weak Constitution until WeakConstitutionSkill.evolve has turned it into Absolute Blade
     * (mastered, from stage 2); from then on the slot offers Absolute Blade, so the swap is never
     * undone.
     */
    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        List<TensuraSkill> skills = new ArrayList<>();
        skills.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.E).get());
        skills.add(IntrinsicFateSkill.RIDING.get());
        if (SkillAPI.getSkillsFrom(livingEntity).getSkill(PersonalFateSkill.ABSOLUTE_BLADE.get()).isPresent()) {
            skills.add(PersonalFateSkill.ABSOLUTE_BLADE.get());
        } else {
            skills.add(PersonalFateSkill.WEAK_CONSTITUTION.get());
        }
        if (isMinimumFirstAscension()) {
            skills.add(PersonalFateSkill.MIND_EYES_FAKE_A.get());
        }
        if (isMinimumSecondAscension()) {
            skills.add(PersonalFateSkill.SHUKUCHI.get());
        }
        if (isMinimumThirdAscension()) {
            skills.add(NoblePhantasmFateSkill.COAT_OF_OATHS.get());
        }
        // Both last-ascension skills share this one check.
        if (isMinimumLastAscension()) {
            skills.add(NoblePhantasmFateSkill.OKITA_KATANAS.get());
            skills.add(NoblePhantasmFateSkill.MUMYOU_SANDANZUKI.get());
        }
        return skills;
    }

    /**
     * Returns 0 to 4 for an Okita stage and -1 for anything else, including an entity with no race.
     * Checks run highest first because higher stages are also true for lower flags.
     */
    public static int stage(LivingEntity livingEntity) {
        if (RaceAPI.getRaceFrom(livingEntity).getRace().map(ManasRaceInstance::getRace).orElse(null)
                instanceof OkitaRace race) {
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
}
