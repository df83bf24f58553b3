/*
 * Lists the traits that can be asked of a living entity; most are answered by tags named after the
 * constant in lower case, such as divine_beast for DIVINE_BEAST.
 */
package org.cyvitix.fate_tensura_addon.trait;

/**
 * Traits the Fate-side systems check; membership is resolved by
 * {@link FateTraits#has}.
 */
public enum FateTrait {
    UNDEAD,
    CONSTRUCT,
    LIVING,
    DIVINE,
    EVIL,
    ELEMENTAL,
    SPIRIT,
    SPIDER,
    BUGS,
    BEAST,
    DIVINE_BEAST,
    DRAGON,
    DEMON,
    OTHERWORLDER,
    OTHERWORLDLY,
    HUMAN,
    SAINT,
    SERVANT,
    GIANT,
    AGE_OF_GOD,
    KING,
    ONI,
    ROUND_TABLE_KNIGHT,
    SHINSENGUMI,
    KNIGHT,
    MYSTERY,
    GENJI,
    ROMAN,
    SERPENT,
    MECHANICAL,
    HASSAN,
    PLANT,
    LEVITATING,
    THREAT_TO_HUMANITY,
    FOREIGNER,
    WIRE,
    MAGUS,
    /**
     * MALE and FEMALE come from Gender rather than tags.
     */
    MALE,
    FEMALE,
    CHILD,
    BEAUTIFUL_BOY,
    FAE,
    FAIRY_KNIGHT,
    FANG_CLAN,
}
