/*
 * Grants a flat 25 to both the auto melee dodge chance and the auto projectile dodge chance
 * attributes. It adds them as permanent ADD_VALUE modifiers when the skill is learned and removes
 * the same modifiers when it is forgotten. The two fixed ids pair each added modifier with its
 * removal, so forgetting takes off exactly what learning put on. Acquiring the skill costs no
 * magicules and needs no learning points.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.medb;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.util.AttributeHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

// Grants permanent melee and projectile auto-dodge chance while learned.
public class ConchobarPrecognitionSkill extends Skill {

    // flat dodge added per attack family while this is held
    public static final double DODGE = 25.0;

    /**
     * Fixed ids let onForgetSkill find and remove precisely these modifiers and no others on the
     * same attributes.
     */
    private static final ResourceLocation MELEE =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "conchobar_melee_dodge");
    private static final ResourceLocation PROJECTILE =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "conchobar_projectile_dodge");

    public ConchobarPrecognitionSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        // ADD_VALUE adds flatly to the attribute, so a dodge chance of 10 would become 35.
        AttributeHelper.addPermanentAttribute(entity, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE,
                MELEE, DODGE, AttributeModifier.Operation.ADD_VALUE);
        AttributeHelper.addPermanentAttribute(entity, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE,
                PROJECTILE, DODGE, AttributeModifier.Operation.ADD_VALUE);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // getAttribute can return null for an entity without the attribute; each removal is
        // guarded separately, so a missing melee attribute does not stop the projectile one from
        // being cleared.
        AttributeInstance melee = entity.getAttribute(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE);
        if (melee != null) melee.removeModifier(MELEE);
        AttributeInstance projectile = entity.getAttribute(TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE);
        if (projectile != null) projectile.removeModifier(PROJECTILE);
    }

    // free to acquire.
    public double getDefaultAcquiringMagiculeCost() {
        return 0.0;
    }

    /**
     * Zero learning points are needed, so the skill can be learned without any progress.
     */
    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/conchobar_precognition.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.conchobar_precognition");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.conchobar_precognition.description");
    }
}
