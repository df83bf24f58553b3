/*
 * Marker subclass: AroundCaliburnSkill checks for this type to run its Round of Avalon branch.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.altriacaster;

public class RoundOfAvalonSkill extends AroundCaliburnSkill {
    public RoundOfAvalonSkill() {
        super("round_of_avalon");
    }
}
