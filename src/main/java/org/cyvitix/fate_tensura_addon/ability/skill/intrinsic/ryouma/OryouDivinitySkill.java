/*
 * Divinity class skill fixed at rank B-, with its own name and description keys and a flat
 * resistance value that overrides the parent's.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ryouma;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.DivinitySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;

/**
 * Oryou's Divinity at rank B-, with its own name, description and resistance.
 */
public class OryouDivinitySkill extends DivinitySkill {
    public static final double AGAINST_DIVINE = 0.3;

    public OryouDivinitySkill() {
        super(FateClassSkillRank.B_MINUS);
    }

    /**
     * Returns 65 whatever rank was passed to the parent constructor.
     */
    @Override
    public double getResistancePercent() {
        return 65;
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.oryou_divinity");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.oryou_divinity.description");
    }
}
