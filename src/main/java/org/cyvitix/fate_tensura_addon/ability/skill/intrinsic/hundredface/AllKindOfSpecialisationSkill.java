package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hundredface;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.tensura.event.TensuraSkillEvents;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * All-Kind of Specialisation: multiplies the learning progress and the mastery gain of every skill
 * its holder advances. When the skill is also held by another persona of the holder, the
 * multipliers are higher.
 */
public class AllKindOfSpecialisationSkill extends HundredFaceSkill {
    public static final double LEARNING = 2.0, LEARNING_PERSONA = 3.0;
    public static final double MASTERY = 1.5, MASTERY_PERSONA = 2.0;

    public AllKindOfSpecialisationSkill() {
        super("all_kind_of_specialisation", SkillType.INTRINSIC);
    }

    public static boolean has(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.ALL_KIND_OF_SPECIALISATION.get()).isPresent();
    }

    /** Whether the skill is held by another persona of the entity. */
    public static boolean personaHolds(LivingEntity entity, ManasSkill skill) {
        return PersonaSkills.heldByAnother(entity, skill);
    }

    /**
     * Each call registers both listeners again, so calling it twice would scale every gain twice.
     */
    public static void init() {
        TensuraSkillEvents.SKILL_LEARNING.register((instance, entity, mode, cost, newPoint) -> {
            // Only gains are scaled. A lower or unchanged proposal passes through untouched.
            if (has(entity) && newPoint.get() > instance.getMastery()) {
                // Learning progress is negative mastery, so the result is capped at 0.
                double multiplier = personaHolds(entity, instance.getSkill()) ? LEARNING_PERSONA : LEARNING;
                // Worked example: mastery -100, proposed -90, multiplier 2 gives -100 + 10 * 2 =
                // -80. A proposed -95 with multiplier 3 would give -85 + ... no overshoot past 0,
                // which would count as learned.
                newPoint.set(Math.min(0, instance.getMastery() + ((newPoint.get() - instance.getMastery()) * multiplier)));
            }
            // The value is changed in place and the event still passes, so other listeners see the
            // scaled amount.
            return EventResult.pass();
        });
        SkillEvents.SKILL_MASTERY.register((instance, entity, newMastery) -> {
            if (instance.getMastery() >= 0
                    && has(entity) && newMastery.get() > instance.getMastery()) {
                // Only learned skills (mastery at or above 0) get the mastery multiplier.
                double multiplier = personaHolds(entity, instance.getSkill()) ? MASTERY_PERSONA : MASTERY;
                // No cap here. Mastery 10 proposed to 14 with multiplier 1.5 becomes 10 + 4 * 1.5
                // = 16.
                newMastery.set(instance.getMastery() + ((newMastery.get() - instance.getMastery()) * multiplier));
            }
            return EventResult.pass();
        });
    }
}
