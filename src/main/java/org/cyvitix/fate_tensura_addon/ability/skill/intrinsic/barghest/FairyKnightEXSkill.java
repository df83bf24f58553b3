/*
 * Top Fairy Knight grade under its own id; it lifts the damage multiplier to 1.4 (1.65 mastered)
 * and the critical chance to 0.35.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.barghest;

/** Fairy Knight EX — the strongest tier. */
public class FairyKnightEXSkill extends FairyKnightSkill {

    public FairyKnightEXSkill() {
        super("fairy_knight_ex");
    }

    @Override
    public float humanBonus(boolean mastered) {
        return mastered ? 1.65f : 1.4f;
    }

    @Override
    public float critChance() {
        return 0.35f;
    }
}
