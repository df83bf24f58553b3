package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.MagicResistanceSkill;

/**
 * Azrael's Magic Resistance — displayed as E++, resisting 100% of LESSER magic and
 * nothing beyond.
 */
public class AzraelMagicResistanceSkill extends MagicResistanceSkill {

    /**
     * Built on rank E; the E++ exists only in the displayed name.
     */
    public AzraelMagicResistanceSkill() {
        // built on rank E; the E++ shows only in the name
        super(FateClassSkillRank.E);
    }

    @Override
    public double getResistancePercent(FateMagicTier tier) {
        // All or nothing: LESSER magic is fully resisted and every other tier not at all, whatever
        // rank E would give.
        return tier == FateMagicTier.LESSER ? 100.0 : 0.0;
    }

    @Override
    public MutableComponent getName() {
        // The suffix is appended as literal text, not translated.
        return Component.translatable("fate_tensura_addon.skill.magic_resistance").append(" (E++)");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.magic_resistance.description.e_plus_plus");
    }
}
