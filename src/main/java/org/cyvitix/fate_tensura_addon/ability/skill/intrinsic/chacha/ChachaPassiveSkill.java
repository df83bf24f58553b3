/*
 * Chacha's intrinsic passive skills: an EmiyaSkill registered under the given id as INTRINSIC,
 * which can never be toggled.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;

/** Intrinsic passive skill for Chacha that cannot be toggled. */
public class ChachaPassiveSkill extends EmiyaSkill {
    public ChachaPassiveSkill(String id) {
        super(id, Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        // Returns false for every instance and entity.
        return false;
    }
}
