/*
 * Gives Barghest's variant of Mad Enhancement by fixing the shared parent's rank at A_PLUS and
 * supplying its own description key; everything else is inherited from the parent.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.barghest;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.MadEnhancementSkill;

/**
 * Barghest's Mad Enhancement, at rank A+.
 */
public class BarghestMadEnhancementSkill extends MadEnhancementSkill {

    public BarghestMadEnhancementSkill() {
        super(FateClassSkillRank.A_PLUS);
    }

    @Override
    public MutableComponent getSkillDescription() {
        // Only the translation key differs from the parent, so this skill's description text lives
        // under its own entry.
        return Component.translatable("fate_tensura_addon.skill.barghest_mad_enhancement.description");
    }
}
