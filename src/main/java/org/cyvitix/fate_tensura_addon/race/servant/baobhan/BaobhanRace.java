package org.cyvitix.fate_tensura_addon.race.servant.baobhan;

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
 * Shared base for the Baobhan stages. The flags are cumulative: a stage returns true for every flag
 * up to its own, so earlier skills stay granted. stage() is what BaobhanSoul, the workshop heart
 * and Grimalkin read.
 */
public abstract class BaobhanRace extends ServantRace {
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
     * Three skills at every stage, then one per ascension and three at the last, in the order her
     * servant keeps them: Base 3, first 4, second 5, third 6, last 9. Grimalkin comes with the
     * first ascension, the stage from which GrimalkinSkill lets it work.
     */
    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        List<TensuraSkill> skills = new ArrayList<>();
        skills.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.EX).get());
        skills.add(IntrinsicFateSkill.RIDING.get());
        skills.add(PersonalFateSkill.BAOBHAN_TERRITORY_CREATION.get());
        if (isMinimumFirstAscension()) {
            skills.add(PersonalFateSkill.GRIMALKIN.get());
        }
        if (isMinimumSecondAscension()) {
            skills.add(PersonalFateSkill.BLESSED_SUCCESSOR.get());
        }
        if (isMinimumThirdAscension()) {
            skills.add(PersonalFateSkill.FAIRY_BLOODSUCKING.get());
        }
        // The Fairy Knight grade and both Noble Phantasms share the last check.
        if (isMinimumLastAscension()) {
            skills.add(PersonalFateSkill.FAIRY_KNIGHT_B.get());
            skills.add(NoblePhantasmFateSkill.FETCH_FAILNAUGHT.get());
            skills.add(NoblePhantasmFateSkill.LAMENTING_MUSIC.get());
        }
        return skills;
    }

    /**
     * Returns 0 to 4 for a Baobhan stage and -1 for anything else, including an entity with no
     * race. Checks run highest first because higher stages are also true for lower flags.
     */
    public static int stage(LivingEntity livingEntity) {
        if (RaceAPI.getRaceFrom(livingEntity).getRace().map(ManasRaceInstance::getRace).orElse(null)
                instanceof BaobhanRace race) {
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
     * True for every Baobhan stage, including Base at stage 0.
     */
    public static boolean isBaobhan(LivingEntity livingEntity) {
        return stage(livingEntity) >= 0;
    }
}
