/*
 * Shared base for the Tamamo forms: each subclass overrides some of four isMinimum flags, and
 * everything here derives from them. divinity() and stage() test the flags from highest to lowest
 * and stop at the first true one. getIntrinsicLearnable adds one skill per true flag on top of two
 * that are always granted. The static helpers resolve an entity's current race through RaceAPI and
 * report a stage or the race itself, so callers need no cast.
 */
package org.cyvitix.fate_tensura_addon.race.servant.tamamo;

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
import org.jetbrains.annotations.Nullable;

public abstract class TamamoRace extends ServantRace {
    /**
     * All four default to false. The shown subclasses that set a higher flag also set every lower
     * one, which matters because getIntrinsicLearnable tests each flag separately.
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

    public FateClassSkillRank divinity() {
        // Highest flag wins: a form with only the first-ascension flag falls through every test
        // and gets E, just like the base form.
        if (this.isMinimumLastAscension()) {
            return FateClassSkillRank.A;
        }
        if (this.isMinimumThirdAscension()) {
            return FateClassSkillRank.B;
        }
        if (this.isMinimumSecondAscension()) {
            return FateClassSkillRank.C;
        }

        return FateClassSkillRank.E;
    }

    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance instance, LivingEntity livingEntity) {
        List<TensuraSkill> skills = new ArrayList<>();
        skills.add(PersonalFateSkill.TAMAMO_TERRITORY_CREATION.get());

        // DIVINITY is looked up by rank, so the entry added follows divinity(), for example E for
        // the first two forms and A for the last.
        skills.add(IntrinsicFateSkill.DIVINITY.get(this.divinity()).get());

        if (this.isMinimumFirstAscension()) {
            skills.add(PersonalFateSkill.CURSED_ART.get());
        }
        if (this.isMinimumSecondAscension()) {
            skills.add(PersonalFateSkill.TAMAMO_SHAPESHIFT.get());
        }
        if (this.isMinimumThirdAscension()) {
            skills.add(PersonalFateSkill.FOX_WEDDING.get());
        }
        if (this.isMinimumLastAscension()) {
            skills.add(NoblePhantasmFateSkill.EIGHTFOLD_BLESSINGS.get());
        }

        return skills;
    }

    public static int stage(LivingEntity livingEntity) {
        // An entity with no race yields null here, which fails the instanceof test below and
        // returns -1.
        ManasRace race = RaceAPI.getRaceFrom(livingEntity).getRace().map(ManasRaceInstance::getRace).orElse(null);
        if (race instanceof TamamoRace tamamo) {
            if (tamamo.isMinimumLastAscension()) {
                return 4;
            }
            if (tamamo.isMinimumThirdAscension()) {
                return 3;
            }
            if (tamamo.isMinimumSecondAscension()) {
                return 2;
            }
            if (tamamo.isMinimumFirstAscension()) {
                return 1;
            }

            return 0;
        }

        return -1;
    }

    public static boolean isTamamo(LivingEntity livingEntity) {
        return stage(livingEntity) >= 0;
    }

    @Nullable
    public static TamamoRace of(LivingEntity target) {
        ManasRace instance = RaceAPI.getRaceFrom(target).getRace().map(ManasRaceInstance::getRace).orElse(null);

        return instance instanceof TamamoRace race ? race : null;
    }
}
