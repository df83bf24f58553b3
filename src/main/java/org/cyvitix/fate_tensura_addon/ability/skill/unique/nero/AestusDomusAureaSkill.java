/*
 * Configures the Aestus Theater for the shared channel-and-raise flow in NeroTheaterSkill. It sets
 * a 200000 base cost and a 300-second cooldown, and its lifetime depends on mastery and on
 * Territory Creation.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.nero;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.territory.NeroTheaters;

/** Aestus Domus Aurea — a timed Theater, lasting longer once mastered. */
public class AestusDomusAureaSkill extends NeroTheaterSkill {
    public static final double COST = 200000.0;
    public static final int DURATION_SECONDS = 120;
    public static final int DURATION_MASTERED = 300;
    public static final int COOLDOWN_SECONDS = 300;

    public AestusDomusAureaSkill() {
        super("aestus_domus_aurea");
    }

    @Override
    public NeroTheaters.Kind kind() {
        return NeroTheaters.Kind.AESTUS;
    }

    @Override
    protected double baseCost() {
        return COST;
    }

    @Override
    public int cooldownSeconds() {
        return COOLDOWN_SECONDS;
    }

    @Override
    protected long durationTicks(ManasSkillInstance instance, LivingEntity entity) {
        // Seconds become ticks at 20 per second, and Territory Creation then scales by 3/2 in
        // integer math: 2400 ticks unmastered becomes 3600, and 6000 mastered becomes 9000.
        long ticks = (instance.isMastered(entity) ? DURATION_MASTERED : DURATION_SECONDS) * 20L;
        // Territory Creation: the Theater lasts 1.5×.
        return hasTerritoryCreation(entity) ? ticks * 3 / 2 : ticks;
    }
}
