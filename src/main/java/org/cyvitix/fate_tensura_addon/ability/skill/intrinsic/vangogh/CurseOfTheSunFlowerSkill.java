/*
 * Defines an intrinsic skill by passing its id and the INTRINSIC type to VanGoghSkill, plus one
 * public constant.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh;


public class CurseOfTheSunFlowerSkill extends VanGoghSkill {

    public static final double MASTERY_PER_SAVE = 10.0D;

    public CurseOfTheSunFlowerSkill() {
        super("curse_of_the_sun_flower", SkillType.INTRINSIC);
    }
}
