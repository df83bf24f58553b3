package org.cyvitix.fate_tensura_addon.magus;

/**
 * A skill that belongs to a magus family at a given tier.
 */
public interface FamilyTierSkill {
    /**
     * Together with family(), places the skill in its magus family.
     */
    int tier();

    MagusFamily family();
}
