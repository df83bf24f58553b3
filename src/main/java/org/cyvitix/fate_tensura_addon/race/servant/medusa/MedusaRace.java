package org.cyvitix.fate_tensura_addon.race.servant.medusa;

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

/**
 * Shared behaviour for the Medusa race tiers.
 */
public abstract class MedusaRace extends ServantRace {

    /**
     * The flags are cumulative: each tier overrides every flag up to its own. Leaving a lower one
     * false would drop that tier's skills and let stage() report a lower number.
     */
    public boolean isMinimumFirstAscension() { return false; }
    public boolean isMinimumSecondAscension() { return false; }
    public boolean isMinimumThirdAscension() { return false; }
    public boolean isMinimumLastAscension() { return false; }

    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        List<TensuraSkill> entries = new ArrayList<>();

        // Base — every Medusa tier can learn these without any prerequisite.
        entries.add(IntrinsicFateSkill.RIDING.get());
        entries.add(IntrinsicFateSkill.INDEPENDENT_ACTION.get(FateClassSkillRank.C).get());
        entries.add(IntrinsicFateSkill.DIVINITY.get(FateClassSkillRank.E).get());
        entries.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.B).get());
        entries.add(NoblePhantasmFateSkill.BREAKER_GORGON.get());

        // Exactly one of Monstrous Strength or the snake transformation is listed. The
        // transformation is offered only from the second ascension on, once the entity holds it or
        // has mastered Strength.
        if (isMinimumFirstAscension()) {
            entries.add(this.isMinimumSecondAscension()
                            && hasEarned(livingEntity, PersonalFateSkill.MONSTROUS_STRENGTH.get(), PersonalFateSkill.MONSTROUS_SNAKE_TRANSFORMATION.get())
                    ? PersonalFateSkill.MONSTROUS_SNAKE_TRANSFORMATION.get()
                    : PersonalFateSkill.MONSTROUS_STRENGTH.get());
            entries.add(NoblePhantasmFateSkill.DARK_TEMPLE.get());
        }
        if (isMinimumSecondAscension()) {
            entries.add(NoblePhantasmFateSkill.BLOOD_FORT_ANDROMEDA.get());
        }
        if (isMinimumThirdAscension()) {
            entries.add(PersonalFateSkill.MYSTIC_EYES_OF_PETRIFICATION.get());
            entries.add(NoblePhantasmFateSkill.BELLEROPHON.get());
        }
        if (isMinimumLastAscension()) {
            entries.add(NoblePhantasmFateSkill.BRIDLE_OF_CHIVALRY.get());
        }
        return entries;
    }

    /**
     * True iff the entity has the evolved skill OR has mastered the base skill.
     * Used to decide whether to surface an evolved skill (and skip the base form) at the same tier.
     */
    private static boolean hasEarned(LivingEntity entity, ManasSkill base, ManasSkill evolved) {
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        // The evolved skill is checked first. It still counts after
        // evolveMonstrousStrengthIfEligible has removed the base skill.
        if (skills.getSkill(evolved).isPresent()) return true;
        // If the base skill is absent, this is false.
        return skills.getSkill(base).map(inst -> inst.isMastered(entity)).orElse(false);
    }

    /**
     * Returns the Medusa tier the player's currently rolled into, or {@code -1} if
     * they aren't a Medusa-tree race. {@code 0} = base, then ascending.
     */
    public static int stage(LivingEntity player) {
        // No race instance, or a race outside the Medusa tree, ends in -1 below.
        ManasRace race = RaceAPI.getRaceFrom(player).getRace()
                .map(ManasRaceInstance::getRace)
                .orElse(null);
        if (!(race instanceof MedusaRace medusa)) return -1;
        // The highest flag is checked first, because higher tiers also return true for every lower
        // flag. For example, the last ascension would otherwise report 1.
        if (medusa.isMinimumLastAscension()) return 4;
        if (medusa.isMinimumThirdAscension()) return 3;
        if (medusa.isMinimumSecondAscension()) return 2;
        if (medusa.isMinimumFirstAscension()) return 1;
        return 0;
    }

    /**
     * If the entity knows Monstrous Strength and has reached at least the second ascension,
     * forgets it and learns the evolved Monstrous Snake Transformation in its place.
     */
    public static void evolveMonstrousStrengthIfEligible(LivingEntity player) {
        // Stops for non-Medusa entities (-1) and for tiers 0 and 1.
        if (stage(player) < 2) return;
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        // Only acts when Strength is held. An entity that already has the transformation is left
        // unchanged.
        if (skills.getSkill(PersonalFateSkill.MONSTROUS_STRENGTH.get()).isEmpty()) return;
        // Unlike hasEarned, no mastery is required here. Reaching the tier is enough to swap.
        skills.forgetSkill(PersonalFateSkill.MONSTROUS_STRENGTH.get());
        skills.learnSkill(PersonalFateSkill.MONSTROUS_SNAKE_TRANSFORMATION.get());
    }
}
