/*
 * Defines an intrinsic skill that has no active or passive behaviour here. It only supplies zero
 * acquiring and learning costs, an icon, a name and a description key.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class LadyOfTheLakeSkill extends Skill {
    public LadyOfTheLakeSkill() {
        super(SkillType.INTRINSIC);
    }

    /**
     * Costs no magicules to acquire.
     */
    public double getDefaultAcquiringMagiculeCost() {
        return 0.0;
    }

    /**
     * Needs no learning points, whatever instance, entity or mode is passed.
     */
    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/lady_of_the_lake.png");
    }

    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.lady_of_the_lake");
    }

    /**
     * Colours the name with the chat formatting of this skill's type.
     */
    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.lady_of_the_lake.description");
    }
}
