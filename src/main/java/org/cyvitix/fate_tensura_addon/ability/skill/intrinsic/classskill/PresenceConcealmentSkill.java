/*
 * Defines a ranked Presence Concealment skill that carries only its rank. The rank chooses the
 * display suffix and the description translation key. The class applies no effect of its own,
 * returns zero for the acquiring cost and the learning point requirement, and does not tick.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Ranked Presence Concealment class skill.
 */
public class PresenceConcealmentSkill extends Skill {
    private final FateClassSkillRank rank;

    public PresenceConcealmentSkill(FateClassSkillRank rank) {
        super(SkillType.INTRINSIC);
        this.rank = rank;
    }

    public FateClassSkillRank getRank() {
        return rank;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/presence_concealment.png");
    }

    @Override
    public MutableComponent getName() {
        // The rank's display text goes in parentheses after the translated name, so each rank
        // reads as a distinct skill.
        return Component.translatable("fate_tensura_addon.skill.presence_concealment").append(" (" + rank.getDisplay() + ")");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        // Each rank gets its own description entry, built from the rank's lang key suffix.
        return Component.translatable("fate_tensura_addon.skill.presence_concealment.description." + rank.getLangKey());
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int tier) {
        return 0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
