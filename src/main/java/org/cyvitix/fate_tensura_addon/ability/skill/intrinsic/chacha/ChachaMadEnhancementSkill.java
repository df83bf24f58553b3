/*
 * Chacha's own Mad Enhancement: a rank E version of the shared class skill with a fixed 7.5 boost,
 * no cost multiplier bonus, its own description and a name suffixed "(E+)". It also offers a
 * static check that ChachaAura.tick calls for each foe in range, so that children are left out of
 * the Consort of the Sun burning and melting.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.MadEnhancementSkill;

public class ChachaMadEnhancementSkill extends MadEnhancementSkill {
    public ChachaMadEnhancementSkill() {
        super(FateClassSkillRank.E);
    }

    @Override
    public double getBoostPercent() {
        // A fixed value for every holder, replacing whatever the parent class would give.
        return 7.5;
    }

    @Override
    public double getCostMultiplierBonus() {
        // Zero, so this version adds no cost multiplier bonus.
        return 0;
    }

    /** Shown as Mad Enhancement (E+). */
    @Override
    public net.minecraft.network.chat.MutableComponent getName() {
        return net.minecraft.network.chat.Component.translatable(
                "fate_tensura_addon.skill.mad_enhancement").append(" (E+)");
    }

    @Override
    public net.minecraft.network.chat.MutableComponent getSkillDescription() {
        return net.minecraft.network.chat.Component.translatable(
                "fate_tensura_addon.skill.chacha_mad_enhancement.description");
    }

    /** True when a living attacker other than the target has this skill and the target is a child. */
    public static boolean spares(net.minecraft.world.entity.Entity attacker,
                                 net.minecraft.world.entity.LivingEntity target) {
        // The instanceof test comes first, so the skill lookup runs only for living attackers.
        // ChachaAura passes Chacha herself as the attacker.
        return attacker instanceof net.minecraft.world.entity.LivingEntity living
                && attacker != target
                && io.github.manasmods.manascore.skill.api.SkillAPI.getSkillsFrom(living)
                .getSkill(org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill.CHACHA_MAD_ENHANCEMENT.get())
                .isPresent()
                && org.cyvitix.fate_tensura_addon.trait.FateTraits.has(
                target, org.cyvitix.fate_tensura_addon.trait.FateTrait.CHILD);
    }

}
