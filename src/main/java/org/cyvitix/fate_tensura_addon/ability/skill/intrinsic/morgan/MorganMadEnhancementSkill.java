/*
 * Mad Enhancement fixed at rank B with its own description key; all other behaviour comes from
 * MadEnhancementSkill.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.morgan;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.MadEnhancementSkill;

public class MorganMadEnhancementSkill extends MadEnhancementSkill {

    public MorganMadEnhancementSkill() {
        super(FateClassSkillRank.B);
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.morgan_mad_enhancement.description");
    }
}
