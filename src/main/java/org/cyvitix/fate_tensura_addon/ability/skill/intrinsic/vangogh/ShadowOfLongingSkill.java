package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh;

/**
 * "Shadow of Longing" — the evolution of Soul of Water Channels, inheriting its draw.
 */
public class ShadowOfLongingSkill extends SoulOfWaterChannelsSkill {
    public static final double MP_PERCENT_PER_LEVEL = 0.3;

    /**
     * Only the id differs. The draw, cooldown and mastery come from the parent.
     */
    public ShadowOfLongingSkill() {
        super("shadow_of_longing");
    }
}
