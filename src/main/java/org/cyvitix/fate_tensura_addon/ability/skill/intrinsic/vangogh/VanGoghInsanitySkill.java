package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh;

import io.github.manasmods.tensura.ability.skill.Skill;

/**
 * "Van Gogh's Insanity" — her insanity field; the constants below set its radius and stacking.
 */
public class VanGoghInsanitySkill extends VanGoghSkill {
    /** The base radius of the field, in blocks. */
    public static final double RADIUS = 8.0;
    /** The field's radius once mastered, in blocks. */
    public static final double MASTERED_RADIUS = 12.0;
    /**
     * 20 * 30 ticks is 30 seconds at 20 ticks per second.
     */
    public static final int STACK_TICKS = 20 * 30;
    public static final int STACK_PERCENT = 30;
    public static final int MAX_SELF_LEVEL = 5;
    /**
     * 20 * 60 ticks is one minute at 20 ticks per second.
     */
    public static final int STACK_DURATION = 20 * 60;

    public VanGoghInsanitySkill() {
        super("van_gogh_insanity", Skill.SkillType.INTRINSIC);
    }
}
