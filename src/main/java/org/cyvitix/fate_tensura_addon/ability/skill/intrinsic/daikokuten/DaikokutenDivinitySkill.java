/*
 * A rank E Divinity variant that reports a fixed 3 percent resistance and shows a
 * Daikokuten-specific name and description instead of the inherited ones.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.DivinitySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;

/**
 * Daikokuten's Divinity: a rank E {@link DivinitySkill} with its own
 * resistance value and name keys.
 */
public class DaikokutenDivinitySkill extends DivinitySkill {
    public DaikokutenDivinitySkill() {
        super(FateClassSkillRank.E);
    }

    @Override
    public double getResistancePercent() {
        // A constant that does not depend on the rank passed to the constructor.
        return 3.0;
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.daikokuten_divinity");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.daikokuten_divinity.description");
    }
}
