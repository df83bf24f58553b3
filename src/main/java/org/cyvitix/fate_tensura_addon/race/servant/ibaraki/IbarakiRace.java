/*
 * Shared base for the Ibaraki races. Each subclass turns on a cumulative set of four flags, and
 * those flags alone decide both the intrinsic skills offered and the stage number. The static
 * helpers read an entity's current race through RaceAPI. evolveDisengage relies on stage() so that
 * the swap of DISENGAGE for ONI_OF_OOE_RIOT happens only from the third ascension on.
 */
package org.cyvitix.fate_tensura_addon.race.servant.ibaraki;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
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

public abstract class IbarakiRace extends ServantRace {
    /**
     * Subclasses override these cumulatively; for example, the third-ascension race returns true
     * for first, second and third. Each check below therefore adds skills for every stage reached.
     */
    public boolean isMinimumFirstAscension() {return false;}

    public boolean isMinimumSecondAscension() {return false;}

    public boolean isMinimumThirdAscension() {return false;}

    public boolean isMinimumLastAscension() {return false;}

    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance raceInstance, LivingEntity entity) {
        List<TensuraSkill> learnables = new ArrayList<>();
        // Added without condition, so even the base race gets a one-element list.
        learnables.add(IntrinsicFateSkill.MAD_ENHANCEMENT.get(FateClassSkillRank.B).get());
        if(isMinimumFirstAscension()) {
            learnables.add(PersonalFateSkill.ONI_KIND_DEMON.get());
        }
        // Only one of the two is offered. Once riot() holds, ONI_OF_OOE_RIOT takes the place of
        // DISENGAGE.
        if(isMinimumSecondAscension()) {
            learnables.add(
                    riot(entity) ? PersonalFateSkill.ONI_OF_OOE_RIOT.get() :
                            PersonalFateSkill.DISENGAGE.get()
            );
        }
        if(isMinimumThirdAscension()) {
            learnables.add(PersonalFateSkill.ONI_SHAPESHIFTING.get());
        }
        if(isMinimumLastAscension()) {
            learnables.add(NoblePhantasmFateSkill.GREAT_GRUDGE_OF_RASHOUMON.get());
            learnables.add(NoblePhantasmFateSkill.GREAT_FLAME_OF_MOUNT_OOE.get());
        }
        return learnables;
    }

    /**
     * The third-ascension check uses this race's own flag, so a mastered DISENGAGE on a
     * second-ascension race still gives false here.
     */
    private boolean riot(LivingEntity entity) {
        SkillStorage learned = SkillAPI.getSkillsFrom(entity);
        // [ONI_OF_OOE_RIOT] is either present by itself or evolved from [DISENGAGE]
        return learned.getSkill(PersonalFateSkill.ONI_OF_OOE_RIOT.get()).isPresent() ||
                (isMinimumThirdAscension() && learned.getSkill(PersonalFateSkill.DISENGAGE.get())
                        .map(i -> i.isMastered(entity))
                        .orElse(false));
    }

    /// Evolves [DISENGAGE] into [ONI_OF_OOE_RIOT] if it is mastered
    public static void evolveDisengage(LivingEntity entity) {
        // Also returns for -1, which stage() reports for a non-Ibaraki entity, so only the third
        // and last ascensions reach the swap.
        if(stage(entity) < 3) return;
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        var disengage = skills.getSkill(PersonalFateSkill.DISENGAGE.get());
        if(disengage.isEmpty()) return;
        // When ONI_OF_OOE_RIOT is already known, the leftover DISENGAGE is dropped rather than
        // learning Riot a second time.
        if(skills.getSkill(PersonalFateSkill.ONI_OF_OOE_RIOT.get()).isPresent()) {
            skills.forgetSkill(PersonalFateSkill.DISENGAGE.get());
            return;
        }
        if(disengage.get().isMastered(entity)) {
            skills.forgetSkill(PersonalFateSkill.DISENGAGE.get());
            skills.learnSkill(PersonalFateSkill.ONI_OF_OOE_RIOT.get());
        }
    }

    /// Returns the ascension stage of an ibaraki.
    /// @return >= 0 means it is an ibaraki race
    ///     0 - base
    ///     1 - first ascension
    ///     2 - second ascension
    ///     3 - third ascension
    ///     4 - last ascension
    ///     -1 - is not ibaraki
    public static int stage(LivingEntity entity) {
        // A missing race instance maps to null, which fails the instanceof test below and yields
        // -1.
        var race = RaceAPI.getRaceFrom(entity).getRace().map(ManasRaceInstance::getRace).orElse(null);
        if(!(race instanceof IbarakiRace ibaraki)) return -1;
        // Checks run from highest to lowest, so the first true flag wins. A third-ascension race
        // fails this test and returns 3 on the next line.
        if(ibaraki.isMinimumLastAscension()) return 4;
        if(ibaraki.isMinimumThirdAscension()) return 3;
        if(ibaraki.isMinimumSecondAscension()) return 2;
        if(ibaraki.isMinimumFirstAscension()) return 1;
        return 0;
    }

    /// @param entity the entity to check
    /// @return true if they have any of the ibaraki races
    public static boolean isIbaraki(LivingEntity entity) {
        return stage(entity) >= 0;
    }
}
