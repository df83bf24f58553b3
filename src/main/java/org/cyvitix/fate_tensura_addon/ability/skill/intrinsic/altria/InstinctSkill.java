/*
 * Gives permanent auto-dodge chance against melee and projectiles when learned, and removes it
 * when forgotten. onDamageEntity rolls the same percentage each time the holder deals damage and
 * doubles that damage on success. The alter flag picks a lower chance plus a different icon and
 * name key.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.util.AttributeHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Adds auto melee/projectile dodge chance while learned (25, or 20 for the Alter form) and gives
 * the same chance to double outgoing damage.
 */
public class InstinctSkill extends Skill {
    /**
     * Fixed modifier ids let onForgetSkill remove exactly the modifiers that onLearnSkill added.
     */
    private static final ResourceLocation MELEE_DODGE_ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "altria_instinct_melee_dodge");
    private static final ResourceLocation PROJECTILE_DODGE_ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "altria_instinct_projectile_dodge");

    private final boolean alter;

    public InstinctSkill(boolean alter) {
        super(SkillType.INTRINSIC);
        this.alter = alter;
    }

    private double getChance() {
        return this.alter ? 20.0 : 25.0;
    }

    /**
     * The chance is added as a flat ADD_VALUE modifier to both dodge attributes, so 25 raises each
     * attribute by 25 points.
     */
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        double chance = this.getChance();
        AttributeHelper.addPermanentAttribute(entity, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, MELEE_DODGE_ID, chance, AttributeModifier.Operation.ADD_VALUE);
        AttributeHelper.addPermanentAttribute(entity, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, PROJECTILE_DODGE_ID, chance, AttributeModifier.Operation.ADD_VALUE);
    }

    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // An entity without the attribute returns null here and is skipped, not treated as an
        // error.
        AttributeInstance melee = entity.getAttribute(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE);
        if (melee != null) {
            melee.removeModifier(MELEE_DODGE_ID);
        }

        AttributeInstance projectile = entity.getAttribute(TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE);
        if (projectile != null) {
            projectile.removeModifier(PROJECTILE_DODGE_ID);
        }
    }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity entity, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        // nextFloat lies in [0, 1), so the roll covers [0, 100). With chance 25, about one hit in
        // four passes, turning 10 damage into 20.
        if (entity.getRandom().nextFloat() * 100.0F < (float)this.getChance()) {
            amount.set(amount.get() * 2.0F);
        }

        // Returns true in every case, whether or not the damage was doubled.
        return true;
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/" + (this.alter ? "altria_instinct_alter" : "altria_instinct") + ".png");
    }

    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.altria_instinct" + (this.alter ? "_alter" : ""));
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.altria_instinct.description");
    }
}
