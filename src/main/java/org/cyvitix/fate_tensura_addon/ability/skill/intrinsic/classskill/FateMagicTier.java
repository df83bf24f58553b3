/*
 * Four magic tiers, declared from LESSER to MAGIC, with no fields or behaviour.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill;

public enum FateMagicTier {
    LESSER,
    MEDIUM,
    GREATER,
    MAGIC
}
