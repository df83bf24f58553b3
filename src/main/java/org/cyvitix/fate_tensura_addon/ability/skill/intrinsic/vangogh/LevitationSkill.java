package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh;

import io.github.manasmods.tensura.ability.skill.Skill;

/**
 * "Levitation" — an intrinsic Van Gogh skill with no mechanics of its own in this class.
 */
public class LevitationSkill extends VanGoghSkill {
    /**
     * Registers under the id "levitation" as an intrinsic skill.
     */
    public LevitationSkill() {
        super("levitation", Skill.SkillType.INTRINSIC);
    }
}
