package org.cyvitix.fate_tensura_addon.race.servant.karna;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.karna.KavachaAndKundalaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.karna.VasaviShaktiSkill;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Base of Karna's ascension ladder. Each form overrides the {@code isMinimum*} flags, and
 * {@link #getIntrinsicLearnable} grants skills cumulatively according to those flags.
 */
public abstract class KarnaRace extends ServantRace {

    /** Whether this form is at least First Ascension. */
    public boolean isMinimumFirstAscension() {
        return false;
    }

    /** Whether this form is at least Second Ascension. */
    public boolean isMinimumSecondAscension() {
        return false;
    }

    /** Whether this form is at least Third Ascension. */
    public boolean isMinimumThirdAscension() {
        return false;
    }

    /** Whether this form is the Last Ascension. */
    public boolean isMinimumLastAscension() {
        return false;
    }

    /**
     * Flags are checked one by one, so a form must also set every lower flag; a Third Ascension
     * form without the First flag would lose Mana Burst (Flame).
     */
    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        // A new list is built on each call, and Flash of the Sun God is chosen from the entity's
        // current skills.
        List<TensuraSkill> skills = new ArrayList<>();

        // Granted in every form.
        skills.add((TensuraSkill) IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.C).get());
        skills.add((TensuraSkill) IntrinsicFateSkill.RIDING.get());
        skills.add((TensuraSkill) IntrinsicFateSkill.DIVINITY.get(FateClassSkillRank.A).get());

        // Flame and heat nullification in every form.
        skills.add(ResistanceSkills.FLAME_ATTACK_NULLIFICATION.get());
        skills.add(ResistanceSkills.HEAT_NULLIFICATION.get());

        skills.add((TensuraSkill) NoblePhantasmFateSkill.KAVACHA_AND_KUNDALA.get());

        // At First Ascension this is always Mana Burst (Flame), even if Flash of the Sun God is
        // already owned.
        if (isMinimumFirstAscension()) {
            // From Second Ascension, Flash of the Sun God replaces Mana Burst (Flame) once earned.
            skills.add(isMinimumSecondAscension() && hasEarned(livingEntity,
                    PersonalFateSkill.MANA_BURST_FLAME.get(), PersonalFateSkill.FLASH_OF_THE_SUN_GOD.get())
                    ? (TensuraSkill) PersonalFateSkill.FLASH_OF_THE_SUN_GOD.get()
                    : (TensuraSkill) PersonalFateSkill.MANA_BURST_FLAME.get());
        }
        if (isMinimumSecondAscension()) {
            skills.add((TensuraSkill) PersonalFateSkill.KNOWLEDGE_OF_THE_DEPRIVED.get());
            skills.add((TensuraSkill) NoblePhantasmFateSkill.VASAVI_SHAKTI.get());
        }
        if (isMinimumThirdAscension()) {
            skills.add((TensuraSkill) PersonalFateSkill.UNCROWNED_ARMS_MASTERY.get());
            skills.add((TensuraSkill) NoblePhantasmFateSkill.BRAHMASTRA.get());
        }
        if (isMinimumLastAscension()) {
            skills.add((TensuraSkill) NoblePhantasmFateSkill.VASAVI_SHAKTI_ABIDE_TO_DEATH.get());
        }
        return skills;
    }

    /** True if the evolved skill is already owned or the base skill is mastered. */
    private static boolean hasEarned(LivingEntity livingEntity, ManasSkill base, ManasSkill evolved) {
        SkillStorage skills = SkillAPI.getSkillsFrom(livingEntity);
        // Owning the evolved skill is enough, even if the base skill is missing or not mastered.
        if (skills.getSkill(evolved).isPresent()) return true;
        // If neither skill is owned, this is false.
        return skills.getSkill(base).map(instance -> instance.isMastered(livingEntity)).orElse(false);
    }

    /**
     * From Second Ascension onward, replaces Mana Burst (Flame) with Flash of the Sun God when
     * Mana Burst (Flame) is owned.
     */
    public static void evolveManaBurstIfEligible(LivingEntity livingEntity) {
        // This also returns early for non-Karna entities, which have stage -1.
        if (stage(livingEntity) < 2) return;
        SkillStorage skills = SkillAPI.getSkillsFrom(livingEntity);
        // Unlike hasEarned, mastery is not checked: owning Mana Burst (Flame) is enough to trigger
        // the swap. Once the base skill is forgotten, a repeat call does nothing.
        if (skills.getSkill(PersonalFateSkill.MANA_BURST_FLAME.get()).isEmpty()) return;
        skills.forgetSkill(PersonalFateSkill.MANA_BURST_FLAME.get());
        skills.learnSkill(PersonalFateSkill.FLASH_OF_THE_SUN_GOD.get());
    }

    /** Karna's ascension stage: 0 base, 1 First, 2 Second, 3 Third, 4 Last; -1 if not a Karna race. */
    public static int stage(LivingEntity livingEntity) {
        // An entity with no race gives null, which fails the instanceof test and gives -1.
        ManasRace race = RaceAPI.getRaceFrom(livingEntity).getRace().map(ManasRaceInstance::getRace).orElse(null);
        if (race instanceof KarnaRace karna) {
            // Flags are tested from highest to lowest, so a form that sets several flags reports
            // the highest one.
            if (karna.isMinimumLastAscension()) return 4;
            if (karna.isMinimumThirdAscension()) return 3;
            if (karna.isMinimumSecondAscension()) return 2;
            if (karna.isMinimumFirstAscension()) return 1;
            return 0;
        }
        return -1;
    }

    /**
     * Karna hides its servant nature only from Third Ascension onward, and only while it neither
     * wears Kavacha and Kundala nor holds Vasavi Shakti.
     */
    public static boolean isServantHidden(LivingEntity livingEntity) {
        // Only Third (3) and Last (4) qualify. Non-Karna entities (-1) are never hidden.
        return stage(livingEntity) >= 3
                && !KavachaAndKundalaSkill.isWearing(livingEntity)
                && !VasaviShaktiSkill.isHolding(livingEntity);
    }
}
