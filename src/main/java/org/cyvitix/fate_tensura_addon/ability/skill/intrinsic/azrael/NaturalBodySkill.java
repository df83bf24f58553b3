package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael;

import io.github.manasmods.tensura.ability.skill.Skill;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;

/** Natural Body: adds no behaviour of its own. */
public class NaturalBodySkill extends EmiyaSkill {

    /**
     * Only the id and the intrinsic type are set here.
     */
    public NaturalBodySkill() {
        super("natural_body", Skill.SkillType.INTRINSIC);
    }
}
