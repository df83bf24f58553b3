package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii;

/**
 * A skill that adds flat bonus damage on a first strike.
 */
public interface HasFirstStrikeBonusDamage {

    /**
     * The flat bonus damage.
     */
    double getBonusDamage();
}
