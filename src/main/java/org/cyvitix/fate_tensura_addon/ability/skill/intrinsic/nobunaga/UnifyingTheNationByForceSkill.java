/*
 * Raises outgoing damage against Servants, Mysteries and divine targets by multiplying the pending
 * amount in onDamageEntity, with isTargetedCategory deciding which targets qualify. The multiplier
 * rises once the instance is mastered, and each boosted strike adds a mastery point, so landing
 * boosted hits is what moves it from 1.25 to 1.35. Self-hits and targets outside these categories
 * pass through unchanged and earn nothing.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobunaga;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.trait.DivinityHelper;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * Unifying the Nation by Force: every strike delivered against a Servant, Mystery, or
 * Divinity target deals bonus damage (+25%, mastered +35%).
 *
 * <p>{@code instance.addMasteryPoint} fires once per boosted strike.
 */
public class UnifyingTheNationByForceSkill extends Skill {

    /**
     * Multipliers on the incoming amount, for example a 20 damage hit becomes 25 unmastered or 27
     * mastered.
     */
    private static final float DAMAGE_MULTIPLIER = 1.25f;
    private static final float MASTERED_DAMAGE_MULTIPLIER = 1.35f;

    public UnifyingTheNationByForceSkill() {
        super(SkillType.INTRINSIC);
    }

    /**
     * Whether {@code target} is affected by this skill: a Servant, a Mystery, or a
     * target with divinity.
     */
    public static boolean isTargetedCategory(LivingEntity target) {
        // The checks run in order and short-circuit, so the divinity lookup happens only when the
        // target has neither trait.
        return FateTraits.has(target, FateTrait.SERVANT)
                || FateTraits.has(target, FateTrait.MYSTERY)
                || DivinityHelper.hasDivinity(target);
    }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target,
                                  DamageSource source, Changeable<Float> amount) {
        // Hitting oneself is skipped even if the owner is itself a Servant, and skipped hits earn
        // no mastery.
        if (target == owner || !isTargetedCategory(target)) {
            return true;
        }
        // Mastery is read before this hit's point is added, so the hit that completes mastery
        // still uses 1.25.
        float multiplier = instance.isMastered(owner) ? MASTERED_DAMAGE_MULTIPLIER : DAMAGE_MULTIPLIER;
        amount.set(amount.get() * multiplier);
        instance.addMasteryPoint(owner);
        // Every branch returns true; the skill changes only the amount, never the return value.
        return true;
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0;
    }

    public double getLearningPointRequirement(ManasSkillInstance skill, LivingEntity entity, int evolutionLevel) {
        return 0.0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // No tick logic; the effect lives entirely in the damage hook.
        return false;
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/unifying_the_nation_by_force.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.unifying_the_nation_by_force");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.unifying_the_nation_by_force.description");
    }
}
