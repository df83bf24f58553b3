/*
 * Configures the Babalon Theater, which stands with no practical time limit and replaces the
 * default dismiss-on-press. A same-kind press while it is built asks NeroTheaters to summon
 * serpents inside it instead of ending it.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.nero;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.territory.NeroTheaters;

/** Babalon — a standing Theater; pressing again while it stands summons its serpents. */
public class BabalonDomusAureaSkill extends NeroTheaterSkill {
    public static final double COST = 700000.0;
    public static final int COOLDOWN_SECONDS = 7 * 60;
    public static final float COLLAPSE_DAMAGE = 2000.0f;

    public BabalonDomusAureaSkill() {
        super("babalon_domus_aurea");
    }

    @Override
    public NeroTheaters.Kind kind() {
        return NeroTheaters.Kind.BABALON;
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
        // A quarter of Long.MAX_VALUE gives a lifetime far longer than any game session, which is
        // what makes this Theater a standing one.
        return Long.MAX_VALUE / 4;
    }

    @Override
    protected void onStandingPress(ManasSkillInstance instance, LivingEntity entity, ServerLevel level,
                                   NeroTheaters data, NeroTheaters.Theater theater) {
        // Runs in place of the base dismiss, so a standing press on this Theater never ends it
        // through this path.
        data.summonSerpents(level, theater);
    }
}
