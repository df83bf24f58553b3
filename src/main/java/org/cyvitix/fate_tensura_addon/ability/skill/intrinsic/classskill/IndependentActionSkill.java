/*
 * Lowers the owner's MAGIC_COST_MULTIPLIER attribute by a rank-based amount through one transient
 * modifier with a fixed ID. Learning the skill, forgetting it and every tick all call refresh.
 * refresh scans the owner's learned skills for Independent Action instances and applies only the
 * discount of the highest rank, so several learned ranks never stack. When none remain, the
 * modifier is removed.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Independent Action - passive skill that lowers the owner's magic cost multiplier by a
 * rank-based amount.
 */
public class IndependentActionSkill extends Skill {
    /**
     * Compared by ordinal in refresh, so a later-declared rank wins.
     */
    private final FateClassSkillRank rank;

    public IndependentActionSkill(FateClassSkillRank rank) {
        super(SkillType.INTRINSIC);
        this.rank = rank;
    }

    public FateClassSkillRank getRank() {
        return this.rank;
    }

    public double getMagiculeDiscount() {
        return magiculeDiscountFor(this.rank);
    }

    /**
     * Package-private and static so the value for a rank can be read without an instance.
     */
    static double magiculeDiscountFor(FateClassSkillRank rank) {
        return switch (rank) {
            case E -> 100.0D;
            case D -> 200.0D;
            case D_PLUS -> 250.0D;
            case C -> 300.0D;
            case C_PLUS -> 350.0D;
            case B_MINUS -> 375.0D;
            case B -> 400.0D;
            case B_PLUS -> 450.0D;
            case A -> 500.0D;
            // A_PLUS and EX share the top value.
            case A_PLUS, EX -> 550.0D;
        };
    }

    /** Magic cost multiplier discount (added to MAGIC_COST_MULTIPLIER via an attribute modifier). */
    public double getCostMultiplierDiscount() {
        // Divides by 1000 and negates, e.g. rank C turns 300 into -0.3, and A_PLUS or EX gives
        // -0.55, added as ADD_VALUE to the attribute.
        return -this.getMagiculeDiscount() / 1000.0D;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/independent_action.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.independent_action").append(" (" + this.rank.getDisplay() + ")");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.independent_action.description." + this.rank.getLangKey());
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0D;
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onLearnSkill(instance, entity);
        // Passing null lets the newly learned skill take part in the search if it is already
        // listed as learned.
        refresh(entity, null);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        // Passing this excludes the skill being forgotten even if it is still listed, so the
        // modifier falls back to the next highest learned rank or is removed.
        refresh(entity, this);
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // The modifier is transient and not saved with the entity, so rerunning each tick restores
        // it and follows changes to the learned skill list.
        refresh(entity, null);
    }

    /** Applies the discount of the highest-ranked learned Independent Action skill, ignoring {@code leaving}. */
    private static void refresh(LivingEntity entity, IndependentActionSkill leaving) {
        // Entities without this attribute are left untouched.
        AttributeInstance attribute = entity.getAttribute(TensuraAttributes.MAGIC_COST_MULTIPLIER);
        if (attribute == null) {
            return;
        }
        IndependentActionSkill best = null;
        for (ManasSkillInstance learned : SkillAPI.getSkillsFrom(entity).getLearnedSkills()) {
            if (!(learned.getSkill() instanceof IndependentActionSkill skill) || skill == leaving) continue;
            // The strict comparison keeps the first of equal ranks, which carry the same discount
            // anyway.
            if (best == null || skill.rank.ordinal() > best.rank.ordinal()) {
                best = skill;
            }
        }
        if (best == null) {
            // The fixed ID means this removes whatever discount any rank set.
            attribute.removeModifier(modifierId());
        } else {
            // addOrUpdate replaces a modifier with the same ID, so a rank change swaps the amount
            // instead of adding a second modifier.
            attribute.addOrUpdateTransientModifier(new AttributeModifier(modifierId(), best.getCostMultiplierDiscount(), AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static ResourceLocation modifierId() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "independent_action_magic_cost");
    }
}
