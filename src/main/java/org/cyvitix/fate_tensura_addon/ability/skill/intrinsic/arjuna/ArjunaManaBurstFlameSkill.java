package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.arjuna;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.entity.LivingEntity;

/**
 * A toggleable mana-burst flame whose overcharge fraction scales its damage and speed.
 */
public class ArjunaManaBurstFlameSkill extends ArjunaSkill {
    public ArjunaManaBurstFlameSkill() {
        super("arjuna_mana_burst_flame", SkillType.INTRINSIC);
    }

    /** Overcharge ticks to reach full intensity. */
    public static final int MAX_OVERCHARGE = 40;
    /** Magicule per overcharge tick. */
    public static final double COST_PER_TICK = 250.0D;

    /** Damage multiplier for the charged fraction (1.5x per full charge, 2.5x once mastered). */
    public static double damageMultiplier(ManasSkillInstance instance, LivingEntity holder, double overchargeFraction) {
        // Example: fraction 0.5 gives 1.75x, or 2.25x once mastered. A full charge gives 2.5x or
        // 3.5x.
        final double mastery = instance.isMastered(holder) ? 2.5D : 1.5D;
        return 1.0D + overchargeFraction * mastery;
    }

    /** Speed multiplier at the given overcharge fraction. */
    public static double speedMultiplier(double overchargeFraction) {
        // A fraction of 1 doubles speed, and 0 leaves it unchanged.
        return 1.0D + overchargeFraction;
    }

    /** Toggleable. */
    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return true; }
}
