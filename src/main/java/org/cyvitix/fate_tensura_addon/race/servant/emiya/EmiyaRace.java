/*
 * Base type for the Emiya stage races. Each subclass turns on its ascension flags cumulatively.
 * The shared code reads only those flags, not the concrete class, to decide which extra skills the
 * race can learn. It also uses them to map an entity's current race to a stage number from 0 to 4,
 * or to -1 when the entity is not an Emiya.
 */
package org.cyvitix.fate_tensura_addon.race.servant.emiya;

import io.github.manasmods.manascore.race.api.ManasRace;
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

public abstract class EmiyaRace extends ServantRace {
    /**
     * Defaults to false; a subclass overrides it to true once it has reached or passed this
     * ascension.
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
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance raceInstance, LivingEntity entity) {
        var list = new ArrayList<TensuraSkill>();

        list.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.D).get());
        list.add(IntrinsicFateSkill.INDEPENDENT_ACTION.get(FateClassSkillRank.B).get());
        // Each flag is tested on its own rather than as a chain. A subclass must therefore set
        // every lower flag too, or it loses the lower skills.
        if (isMinimumFirstAscension()) {
            list.add(PersonalFateSkill.EMIYA_CLAIRVOYANCE.get());
        }
        if (isMinimumSecondAscension()) {
            list.add(PersonalFateSkill.MINDS_EYE_TRUE.get());
        }
        if (isMinimumLastAscension()) {
            list.add(NoblePhantasmFateSkill.UNLIMITED_BLADE_WORKS.get());
        }
        return list;
    }

    /**
     * Tests flags from highest to lowest and returns at the first true one. Because subclasses set
     * flags cumulatively, a second-ascension race (first and second true) returns 2.
     */
    public static int stage(LivingEntity entity) {
        // An entity with no race maps to null, which fails the instanceof test below and falls
        // through to -1.
        ManasRace race = RaceAPI.getRaceFrom(entity).getRace().map(ManasRaceInstance::getRace).orElse(null);
        if (race instanceof EmiyaRace emiyaRace) {
            if (emiyaRace.isMinimumLastAscension()) {
                return 4;
            }
            if (emiyaRace.isMinimumThirdAscension()) {
                return 3;
            }
            if (emiyaRace.isMinimumSecondAscension()) {
                return 2;
            }
            if (emiyaRace.isMinimumFirstAscension()) {
                return 1;
            }
            return 0;
        }
        return -1;
    }

    // Check if the LivingEntity is an Emiya (this includes all variants)
    public static boolean isEmiya(LivingEntity entity) {
        // Any Emiya race returns at least 0, so only the -1 value for a non-Emiya gives false.
        return EmiyaRace.stage(entity) >= 0;
    }
}
