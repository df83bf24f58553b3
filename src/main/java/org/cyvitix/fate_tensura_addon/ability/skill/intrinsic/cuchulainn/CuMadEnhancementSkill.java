/*
 * Cu Chulainn's Mad Enhancement keeps the C rank passed to the parent and changes only three
 * things: the cost multiplier bonus is zero, the name is the shared Mad Enhancement text with "
 * (EX)" appended, and the description uses its own key.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.cuchulainn;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.MadEnhancementSkill;

/**
 * Cu Chulainn's Mad Enhancement: the C-rank skill, shown as EX, with no cost multiplier bonus.
 */
public class CuMadEnhancementSkill extends MadEnhancementSkill {
    public CuMadEnhancementSkill() {
        super(FateClassSkillRank.C);
    }

    @Override
    public double getCostMultiplierBonus() {
        return 0;
    }

    @Override
    public MutableComponent getName() {
        // Only the shown name says EX; the rank itself stays C.
        return Component.translatable("fate_tensura_addon.skill.mad_enhancement").append(" (EX)");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.cu_mad_enhancement.description");
    }
}
