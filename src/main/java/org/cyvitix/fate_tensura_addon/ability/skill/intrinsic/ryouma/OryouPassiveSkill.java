/*
 * Intrinsic EmiyaSkill base whose constructor takes the skill id; every instance refuses toggling
 * for any entity.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ryouma;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;

/**
 * Base for Oryou's passive intrinsic skills; they can't be toggled.
 */
public class OryouPassiveSkill extends EmiyaSkill {
    public OryouPassiveSkill(String id) {
        super(id, SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
