package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.morgan;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster.ProtectionOfTheLakeSkill;

/**
 * Protection of the Lake [C] – only the values live here, behaviour
 * inherits from the common base.
 */
public class ProtectionOfTheLakeCSkill extends ProtectionOfTheLakeSkill {
    public ProtectionOfTheLakeCSkill() {
        super("protection_of_the_lake_c");
    }

    /**
     * Mastery raises both the dodge value and the duration from 8 to 12. The base class decides
     * how these numbers are used.
     */
    @Override
    public double dodge(boolean mastered) {
        return mastered ? 12.0D : 8.0D;
    }

    @Override
    public int seconds(boolean mastered) {
        return mastered ? 12 : 8;
    }

    @Override
    public double cost() {
        return 6_000.0D;
    }

    @Override
    public int cooldown() {
        return 120;
    }
}
