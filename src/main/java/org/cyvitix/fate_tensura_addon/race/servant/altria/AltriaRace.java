/*
 * Shared base for the Altria servant race stages. Each stage subclass turns on stage flags, and
 * getIntrinsicLearnable reads those flags to build the skill list tier by tier. Because every tier
 * is checked on its own, a later stage lists the skills of all earlier tiers only if it also sets
 * their flags. The isAlter flag picks which variant of each paired skill is used. Two static
 * helpers replace a learned skill in the entity's skill storage with its evolved form: one for
 * Mana Burst, and one for Excalibur that runs from triggerEvolutionRewards.
 */
package org.cyvitix.fate_tensura_addon.race.servant.altria;

import io.github.manasmods.manascore.race.api.ManasRace;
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

public abstract class AltriaRace extends ServantRace {
    /**
     * All stage flags default to false. A stage subclass overrides every flag up to and including
     * its own tier, because getIntrinsicLearnable tests each tier separately and does not infer
     * lower tiers from a higher one.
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

    public boolean isMinimumCorruption() {
        return false;
    }

    public boolean isMinimumSecondCorruption() {
        return false;
    }

    public boolean isMinimumThirdCorruption() {
        return false;
    }

    public boolean isMinimumLastCorruption() {
        return false;
    }

    /**
     * When true, paired skills resolve to their alternate variant in getIntrinsicLearnable,
     * evolvedManaBurstSkill, evolveManaBurstIfEligible and triggerEvolutionRewards.
     */
    public boolean isAlter() {
        return false;
    }

    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        // Skills are added in tier order, and the first three are added whatever the stage. For
        // example, SecondCorruptionAltriaRace yields Magic Resistance A, Riding, Excalibur Morgan,
        // Mana Burst (or Mana Burst Reverse Scale if an evolved form is already learned), Lady of
        // the Lake and Invisible Air.
        List<TensuraSkill> skills = new ArrayList<>();
        skills.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.A).get());
        skills.add(IntrinsicFateSkill.RIDING.get());
        skills.add(this.isAlter() ? NoblePhantasmFateSkill.EXCALIBUR_MORGAN.get() : NoblePhantasmFateSkill.EXCALIBUR.get());

        // Each tier test ORs the ascension flag with the corruption flag, so one check serves both
        // branches of the stage tree.
        boolean isAtLeastFirst = this.isMinimumFirstAscension() || this.isMinimumCorruption();
        if (isAtLeastFirst) {
            // If the entity already holds either evolved form, the list offers the evolved variant
            // that matches this race's isAlter instead of plain Mana Burst.
            skills.add(hasEvolvedManaBurst(livingEntity)
                    ? evolvedManaBurstSkill()
                    : PersonalFateSkill.MANA_BURST.get());
        }

        boolean isAtLeastSecond = this.isMinimumSecondAscension() || this.isMinimumSecondCorruption();
        if (isAtLeastSecond) {
            skills.add(PersonalFateSkill.LADY_OF_THE_LAKE.get());
            skills.add(NoblePhantasmFateSkill.INVISIBLE_AIR.get());
        }

        boolean isAtLeastThird = this.isMinimumThirdAscension() || this.isMinimumThirdCorruption();
        if (isAtLeastThird) {
            // Instinct and Charisma each pick their alter or non-alter form from the same isAlter
            // flag.
            skills.add(this.isAlter() ? PersonalFateSkill.ALTRIA_INSTINCT_ALTER.get() : PersonalFateSkill.ALTRIA_INSTINCT.get());
            skills.add(this.isAlter() ? PersonalFateSkill.ALTRIA_CHARISMA_ALTER.get() : PersonalFateSkill.ALTRIA_CHARISMA.get());
        }

        boolean isAtLeastLast = this.isMinimumLastAscension() || this.isMinimumLastCorruption();
        if (isAtLeastLast) {
            skills.add(this.isAlter() ? NoblePhantasmFateSkill.EXCALIBUR_MORGAN_SWORD_OF_PROMISED_VICTORY.get() : NoblePhantasmFateSkill.SWORD_OF_PROMISED_VICTORY.get());
        }

        return skills;
    }

    private TensuraSkill evolvedManaBurstSkill() {
        return this.isAlter() ? PersonalFateSkill.MANA_BURST_REVERSE_SCALE.get() : PersonalFateSkill.DRAGON_REACTOR_CORE.get();
    }

    /**
     * True if the skill storage holds either evolved form, whichever branch granted it. The second
     * lookup runs only when the first finds nothing.
     */
    protected static boolean hasEvolvedManaBurst(LivingEntity player) {
        return SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.DRAGON_REACTOR_CORE.get()).isPresent()
                || SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.MANA_BURST_REVERSE_SCALE.get()).isPresent();
    }

    /**
     * Replaces a learned Mana Burst with its evolved form. It returns without change if Mana Burst
     * is not learned, so after the first swap a repeated call does nothing. The variant follows
     * the entity's current race: when the entity has no race, or its race is not an AltriaRace,
     * isAlter is false and Dragon Reactor Core is learned.
     */
    public static void evolveManaBurstIfEligible(LivingEntity player) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage.getSkill(PersonalFateSkill.MANA_BURST.get()).isEmpty()) {
            return;
        }
        ManasRace currentRace = RaceAPI.getRaceFrom(player).getRace().map(ManasRaceInstance::getRace).orElse(null);
        boolean isAlter = currentRace instanceof AltriaRace altriaRace && altriaRace.isAlter();

        // The forget runs before the learn, so the old skill has already been removed when the
        // evolved one is added.
        storage.forgetSkill(PersonalFateSkill.MANA_BURST.get());
        storage.learnSkill(isAlter ? PersonalFateSkill.MANA_BURST_REVERSE_SCALE.get() : PersonalFateSkill.DRAGON_REACTOR_CORE.get());
    }

    @Override
    public void triggerEvolutionRewards(ManasRaceInstance instance, LivingEntity living) {
        // The parent's rewards are granted first. Only alter stages then go on to swap Excalibur
        // for Excalibur Morgan.
        super.triggerEvolutionRewards(instance, living);
        if (this.isAlter()) {
            evolveExcaliburIfAlter(living);
        }
    }

    /**
     * Does nothing unless Excalibur is learned. The caller has already checked isAlter, so no
     * variant check is needed here.
     */
    private static void evolveExcaliburIfAlter(LivingEntity player) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage.getSkill(NoblePhantasmFateSkill.EXCALIBUR.get()).isEmpty()) {
            return;
        }

        storage.forgetSkill(NoblePhantasmFateSkill.EXCALIBUR.get());
        storage.learnSkill(NoblePhantasmFateSkill.EXCALIBUR_MORGAN.get());
    }
}
