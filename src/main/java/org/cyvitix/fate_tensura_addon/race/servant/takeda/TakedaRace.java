package org.cyvitix.fate_tensura_addon.race.servant.takeda;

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
 * Shared base for the Takeda stages. The flags are cumulative, so earlier skills stay granted.
 */
public abstract class TakedaRace extends ServantRace {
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
     * Three skills at every stage, then one per ascension, with Kurokumo and Furinkazan at the
     * last. Territory Creation comes first, since Furinkazan is cast from inside his territory. The
     * list sizes are Base 3, first 4, second 5, third 6, last 8.
     */
    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        List<TensuraSkill> skills = new ArrayList<>();
        skills.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.D).get());
        skills.add(PersonalFateSkill.TAKEDA_RIDING.get());
        skills.add(PersonalFateSkill.TAKEDA_TERRITORY_CREATION.get());
        if (isMinimumFirstAscension()) {
            skills.add(PersonalFateSkill.TIGER_OF_KAI.get());
        }
        if (isMinimumSecondAscension()) {
            skills.add(PersonalFateSkill.CRIMSON_FLAME.get());
        }
        if (isMinimumThirdAscension()) {
            skills.add(PersonalFateSkill.SHIELDLESS.get());
        }
        // Both Noble Phantasms share the last check.
        if (isMinimumLastAscension()) {
            skills.add(NoblePhantasmFateSkill.KUROKUMO.get());
            skills.add(NoblePhantasmFateSkill.FURINKAZAN.get());
        }
        return skills;
    }

    /**
     * Returns 0 to 4 for a Takeda stage and -1 for anything else, including an entity with no race.
     * Checks run highest first because higher stages are also true for lower flags.
     */
    public static int stage(LivingEntity livingEntity) {
        if (RaceAPI.getRaceFrom(livingEntity).getRace().map(ManasRaceInstance::getRace).orElse(null)
                instanceof TakedaRace race) {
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
     * True for every Takeda stage, including Base at stage 0.
     */
    public static boolean isTakeda(LivingEntity livingEntity) {
        return stage(livingEntity) >= 0;
    }
}
