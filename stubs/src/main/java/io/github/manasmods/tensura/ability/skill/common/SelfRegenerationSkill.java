// Stand-in for Tensura's SelfRegenerationSkill: while on, the holder heals a little every second.
package io.github.manasmods.tensura.ability.skill.common;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.skill.Skill;
import net.minecraft.world.entity.LivingEntity;

public class SelfRegenerationSkill extends Skill {
    public SelfRegenerationSkill() {
        super(SkillType.COMMON);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return true; }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return instance.isToggled(); }

    /** One health a second (two once mastered), unless healing is cut off. */
    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.tickCount % 20 != 0 || entity.getHealth() >= entity.getMaxHealth() || SkillUtils.shouldCancelHealing(entity)) return;
        entity.heal(instance.isMastered(entity) ? 2 : 1);
    }
}
