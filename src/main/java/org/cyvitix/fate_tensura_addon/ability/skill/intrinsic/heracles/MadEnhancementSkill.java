/*
 * Raises seven attributes by half of their total while the skill is known. onLearnSkill adds one
 * permanent ADD_MULTIPLIED_TOTAL modifier of 0.5 per attribute, and onForgetSkill removes them
 * again. Both sides build the modifier id from a stat name through modifierId, so each name string
 * has to match between the two lists or a modifier stays behind. The skill does not tick and costs
 * nothing to acquire or learn.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.heracles;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MadEnhancementSkill extends Skill {
    /**
     * Stored as a percentage and divided by 100 before use, so 50 becomes a multiplier of 0.5.
     */
    private static final double BOOST_PERCENT = 50.0;

    public MadEnhancementSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/heracles_mad_enhancement.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.heracles_mad_enhancement");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.heracles_mad_enhancement.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        // With ADD_MULTIPLIED_TOTAL, 0.5 multiplies each attribute's total by 1.5: attack damage
        // of 10 becomes 15, and 20 max health becomes 30.
        double percent = BOOST_PERCENT / 100.0;
        addModifier(entity, Attributes.MOVEMENT_SPEED, "movement_speed", percent);
        addModifier(entity, Attributes.ATTACK_DAMAGE, "attack_damage", percent);
        addModifier(entity, Attributes.ATTACK_SPEED, "attack_speed", percent);
        addModifier(entity, Attributes.JUMP_STRENGTH, "jump_strength", percent);
        addModifier(entity, Attributes.MAX_HEALTH, "max_health", percent);
        addModifier(entity, Attributes.KNOCKBACK_RESISTANCE, "knockback_resistance", percent);
        addModifier(entity, Attributes.ARMOR, "armor", percent);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Removal is by id only, so it works whatever amount the modifier was created with.
        removeModifier(entity, Attributes.MOVEMENT_SPEED, "movement_speed");
        removeModifier(entity, Attributes.ATTACK_DAMAGE, "attack_damage");
        removeModifier(entity, Attributes.ATTACK_SPEED, "attack_speed");
        removeModifier(entity, Attributes.JUMP_STRENGTH, "jump_strength");
        removeModifier(entity, Attributes.MAX_HEALTH, "max_health");
        removeModifier(entity, Attributes.KNOCKBACK_RESISTANCE, "knockback_resistance");
        removeModifier(entity, Attributes.ARMOR, "armor");
    }

    /**
     * Gives one id per stat name; add and remove call this with the same strings to address the
     * same modifier.
     */
    private ResourceLocation modifierId(String statName) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "heracles_mad_enhancement_" + statName);
    }

    private void addModifier(LivingEntity entity, Holder<Attribute> attribute, String statName, double amount) {
        AttributeInstance instance = entity.getAttribute(attribute);
        // An entity without this attribute is skipped, so learning still succeeds for it with
        // fewer boosts.
        if (instance == null) return;
        // Permanent modifiers are saved with the entity. Removing the one with the same id first
        // means learning again does not stack.
        instance.removeModifier(modifierId(statName));
        instance.addPermanentModifier(new AttributeModifier(
                modifierId(statName),
                amount,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        ));
    }

    /**
     * Like addModifier, does nothing when the entity has no such attribute.
     */
    private void removeModifier(LivingEntity entity, Holder<Attribute> attribute, String statName) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return;
        instance.removeModifier(modifierId(statName));
    }
}
