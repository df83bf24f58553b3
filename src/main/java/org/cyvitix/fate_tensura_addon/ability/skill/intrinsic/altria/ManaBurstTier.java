package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria;

/**
 * One cast option for a {@link AbstractManaBurstSkill}: {@code hpCost} marks {@code cost} as a
 * health cost instead of a magicule cost; {@code masteredDamage} applies once the skill is mastered.
 */
public record ManaBurstTier(double cost, boolean hpCost, double damage, double masteredDamage) {
}
