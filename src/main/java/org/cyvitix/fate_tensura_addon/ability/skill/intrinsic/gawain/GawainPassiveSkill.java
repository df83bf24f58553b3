package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gawain;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;

/**
 * Base for Gawain's passive intrinsic skills: they cannot be toggled and their effects are always live.
 */
public class GawainPassiveSkill extends EmiyaSkill {
    public GawainPassiveSkill(String id) {
        super(id, Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        // The passives can never be switched off; their effects run from SunBlessing.tick whatever
        // the toggle state.
        return false;
    }
}
