/*
 * Declares the intrinsic paracelsus_elemental skill, adding nothing beyond the shared Paracelsus
 * base.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.paracelsus;

public class ElementalSkill extends ParacelsusSkill {
    public ElementalSkill() {
        super("paracelsus_elemental", SkillType.INTRINSIC);
    }
}
