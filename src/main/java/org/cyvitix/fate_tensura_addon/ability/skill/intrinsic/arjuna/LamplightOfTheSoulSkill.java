package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.arjuna;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.event.ArjunaEvents;

/**
 * Lamplight of the Soul: death routes through {@link ArjunaEvents#lamplightRevive}, which may take
 * over instead of dying. The human window lasts {@link #HUMAN_TICKS} ticks, halved once mastered.
 */
public class LamplightOfTheSoulSkill extends ArjunaSkill {
    public LamplightOfTheSoulSkill() {
        super("lamplight_of_the_soul", SkillType.INTRINSIC);
    }

    /** Length of the human window in ticks. */
    public static final int HUMAN_TICKS = 12000;
    /** Data key for the human state. */
    public static final String HUMAN_KEY = "Human";

    /**
     * Returns true to let death go ahead, and false when the revive has handled it.
     */
    public boolean onDeath(ManasSkillInstance instance, LivingEntity entity, DamageSource source) {
        // Death is cancelled when the lamplight revive takes over.
        return !ArjunaEvents.lamplightRevive(entity, source);
    }

    /** The human window (shorter at skill mastery). */
    public static int humanTicks(ManasSkillInstance instance, LivingEntity entity) {
        // Example: 12000 ticks is 10 minutes at 20 ticks per second. Mastery cuts this to 6000
        // ticks, or 5 minutes.
        return instance.isMastered(entity) ? HUMAN_TICKS / 2 : HUMAN_TICKS;
    }
}
