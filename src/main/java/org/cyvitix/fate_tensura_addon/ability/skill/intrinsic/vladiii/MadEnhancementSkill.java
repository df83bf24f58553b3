/*
 * Applies two permanent attribute modifiers to an entity when the skill is learned, and removes
 * them by id when it is forgotten. The effect therefore lives on the entity's attributes rather
 * than in skill ticks. Each modifier has a fixed id, so addModifier can refuse a second copy and
 * removeModifier can find it again. The skill never ticks and costs nothing to acquire.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Mad Enhancement (Intrinsic).
 *
 * <p>+10 flat attack damage (ADD_VALUE), and the magicule regeneration multiplier
 * becomes 0 (ADD_MULTIPLIED_TOTAL -1.0). Both are permanent attribute modifiers,
 * removed when the skill is forgotten.
 */
public class MadEnhancementSkill extends Skill {
    /**
     * Fixed ids tie each modifier to this skill. Renaming them would leave modifiers already saved
     * on entities out of reach of onForgetSkill.
     */
    private static final ResourceLocation ATTACK_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "mad_enhancement_attack");
    private static final ResourceLocation MAGICULE_REGEN_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "mad_enhancement_no_magicule_regen");
    private static final double ATTACK_BONUS = 10.0D;

    public MadEnhancementSkill() {
        super(SkillType.INTRINSIC);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath(
                "fate_tensura_addon",
                "textures/skill/intrinsic/mad_enhancement.png"
        );
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.mad_enhancement");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.mad_enhancement.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0D;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        // ADD_VALUE adds 10 to the base before any multipliers, so a base of 1 becomes 11 before
        // percentage modifiers apply.
        addModifier(entity, Attributes.ATTACK_DAMAGE, ATTACK_MODIFIER_ID,
                ATTACK_BONUS, AttributeModifier.Operation.ADD_VALUE);
        // ADD_MULTIPLIED_TOTAL multiplies the final value by (1 + amount), so -1.0 gives a factor
        // of 0. A multiplier of 1.5 becomes 0, whatever other modifiers contributed.
        addModifier(entity, TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, MAGICULE_REGEN_MODIFIER_ID,
                -1.0D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        removeModifier(entity, Attributes.ATTACK_DAMAGE, ATTACK_MODIFIER_ID);
        removeModifier(entity, TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, MAGICULE_REGEN_MODIFIER_ID);
    }

    private static void addModifier(
            LivingEntity entity,
            Holder<Attribute> attribute,
            ResourceLocation id,
            double amount,
            AttributeModifier.Operation operation
    ) {
        AttributeInstance instance = entity.getAttribute(attribute);
        // Entities lacking the attribute are skipped, and an existing modifier with this id is
        // left alone. Learning the skill again therefore neither stacks nor replaces the modifier.
        if (instance == null || instance.hasModifier(id)) return;
        instance.addPermanentModifier(new AttributeModifier(id, amount, operation));
    }

    private static void removeModifier(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = entity.getAttribute(attribute);
        // Removal goes by id alone, so it also clears a modifier stored under the same id with a
        // different amount.
        if (instance == null) return;
        instance.removeModifier(id);
    }
}
