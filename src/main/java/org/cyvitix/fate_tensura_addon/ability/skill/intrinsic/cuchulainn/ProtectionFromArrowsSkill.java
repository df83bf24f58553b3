/*
 * Adds a flat 60-point permanent modifier to the projectile auto-dodge chance attribute when the
 * skill is learned, and removes it when the skill is forgotten. Adding and removing both use the
 * same ID, so removal takes off exactly the modifier that learning added.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.cuchulainn;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.util.AttributeHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;

/**
 * Protection From Arrows: projectile auto-dodge chance while the skill is
 * learned, removed on forget.
 */
public class ProtectionFromArrowsSkill extends EmiyaSkill {
    /**
     * Applied with ADD_VALUE, so it stacks on the attribute's base and on other modifiers rather
     * than replacing them. With a base of 0 the result is 60.
     */
    public static final double CHANCE = 60.0; // percent auto-dodge of projectiles
    /**
     * This key is shared by add and remove. If it changes, modifiers already stored under the old
     * key are no longer removed on forget.
     */
    private static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "protection_from_arrows");

    public ProtectionFromArrowsSkill() {
        super("protection_from_arrows", Skill.SkillType.INTRINSIC);
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        AttributeHelper.addPermanentAttribute(entity,
                TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE,
                ID, CHANCE, AttributeModifier.Operation.ADD_VALUE);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        AttributeInstance dodge = entity.getAttribute(TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE);
        // getAttribute returns null for entities that lack this attribute, and the check skips
        // removal for them.
        if (dodge != null) dodge.removeModifier(ID);
    }
}
