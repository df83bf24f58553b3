package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero;

import io.github.manasmods.tensura.ability.skill.Skill;

/**
 * [Authority of the Beast] — пассивный скилл; величина задана в {@link #REDUCTION_PERCENT}.
 */
public class AuthorityOfTheBeastSkill extends NeroSkill {
    /** Процент снижения. */
    public static final double REDUCTION_PERCENT = 20;

    /**
     * This class defines only its id and type, with no hooks of its own.
     */
    public AuthorityOfTheBeastSkill() {
        super("authority_of_the_beast", Skill.SkillType.INTRINSIC);
    }
}
