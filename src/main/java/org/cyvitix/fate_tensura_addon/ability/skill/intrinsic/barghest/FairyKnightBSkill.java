/*
 * Lower Fairy Knight grade under its own id; it cuts the damage multiplier to 1.2 (1.35 mastered)
 * and the critical chance to 0.15.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.barghest;

/** Fairy Knight B — the weaker tier. */
public class FairyKnightBSkill extends FairyKnightSkill {

    public FairyKnightBSkill() {
        super("fairy_knight_b");
    }

    @Override
    public float humanBonus(boolean mastered) {
        return mastered ? 1.35f : 1.2f;
    }

    @Override
    public float critChance() {
        return 0.15f;
    }
}
