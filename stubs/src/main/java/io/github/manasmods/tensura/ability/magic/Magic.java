// Stand-in for Tensura's Magic: a spell, cast after a chant of some ticks.
package io.github.manasmods.tensura.ability.magic;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import net.minecraft.world.entity.LivingEntity;

public abstract class Magic extends TensuraSkill {
    /** Chant length in ticks before mastery. */
    public int getDefaultCastTime() {
        return 20;
    }

    public int getCastingTime(ManasSkillInstance instance, LivingEntity entity) {
        return getCastingTime(instance, entity, getDefaultCastTime(), false);
    }

    public int getCastingTime(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return getCastingTime(instance, entity);
    }

    /** A mastered spell chants in half the time; at least one tick. */
    public int getCastingTime(ManasSkillInstance instance, LivingEntity entity, int time, boolean ignoreMastery) {
        double ticks = !ignoreMastery && instance.isMastered(entity) ? time * 0.5 : time;
        return Math.max(1, (int) Math.round(ticks));
    }
}
