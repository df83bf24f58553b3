/*
 * Declares the nero_territory_creation intrinsic skill, which adds nothing to NeroSkill.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero;


public class NeroTerritoryCreationSkill extends NeroSkill {
    public NeroTerritoryCreationSkill() { super("nero_territory_creation", SkillType.INTRINSIC); }
}
