/*
 * Orders eleven ranks from E to EX. Each rank carries a display string shown in skill names and a
 * lowercase key appended to description translation keys. IndependentActionSkill compares ranks by
 * ordinal, so declaration order is rank order.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill;

/** Rank scale shared by the Fate class skills. */
public enum FateClassSkillRank {
    E("E", "e"),
    D("D", "d"),
    D_PLUS("D+", "d_plus"),
    C("C", "c"),
    C_PLUS("C+", "c_plus"),
    B_MINUS("B-", "b_minus"),
    B("B", "b"),
    B_PLUS("B+", "b_plus"),
    A("A", "a"),
    A_PLUS("A+", "a_plus"),
    EX("EX", "ex");

    private final String display;
    private final String langKey;

    FateClassSkillRank(String display, String langKey) {
        this.display = display;
        this.langKey = langKey;
    }

    public String getDisplay() {
        return this.display;
    }

    /** Used to build translation keys (e.g. fate_tensura_addon.skill.charisma.description.d_plus). */
    public String getLangKey() {
        return this.langKey;
    }
}
