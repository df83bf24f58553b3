/*
 * Defines an intrinsic skill that supplies only its icon, translated name and description. It has
 * zero acquisition and learning cost and never ticks.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.consortyu;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Holds no state and overrides no activation or toggle hooks. Its behaviour is limited to the
 * metadata methods below.
 */
public class IncarnatedSpiritSkill extends Skill {

    public IncarnatedSpiritSkill() {
        super(SkillType.INTRINSIC);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/incarnated_spirit.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.incarnated_spirit");
    }

    public MutableComponent getColoredName() {
        // Styles the translated name with the chat formatting of the skill's INTRINSIC type.
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.incarnated_spirit.description");
    }

    /**
     * Zero means acquiring this skill costs no magicules.
     */
    public double getDefaultAcquiringMagiculeCost() {
        return 0.0;
    }

    /**
     * No learning points are needed, whatever the entity or requested cost.
     */
    public double getLearningPointRequirement(ManasSkillInstance skill, LivingEntity entity, int requestingCost) {
        return 0.0;
    }

    /**
     * Returning false keeps the skill out of per-tick processing.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity livingEntity) {
        return false;
    }
}
