package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;

/**
 * Azrael's passives that only need to be held: At the Boundary (a direct hit may kill outright)
 * and Organiser (magic hits organise their victim). Their holders are immune to the death roll.
 * The effects live in AzraelEvents and AzraelDeath; the skill itself cannot be pressed or toggled.
 */
public class AzraelPassiveSkill extends EmiyaSkill {

    /**
     * The id picks the icon, name and description keys.
     */
    public AzraelPassiveSkill(String id) {
        super(id, Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
