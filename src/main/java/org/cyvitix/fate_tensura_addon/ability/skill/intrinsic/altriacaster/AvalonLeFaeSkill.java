package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster;

/** Avalon le Fae: the behaviour of ProtectionOfTheLakeSkill under its own id. */
public class AvalonLeFaeSkill extends ProtectionOfTheLakeSkill {
    /**
     * Registers the same behaviour under the id "avalon_le_fae".
     */
    public AvalonLeFaeSkill() { super("avalon_le_fae"); }
}
