/*
 * Declares a rank-less intrinsic skill that only supplies a fixed icon, name and description key.
 * It costs nothing to acquire or learn and does no per-tick work.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Item Construction - rank-less intrinsic skill with no active mechanics.
 */
public class ItemConstructionSkill extends Skill {
    public ItemConstructionSkill() {
        super(SkillType.INTRINSIC);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/item_construction.png");
    }

    @Override
    public MutableComponent getName() {
        // With no rank there is one form, so no rank suffix is appended, unlike the ranked class
        // skills.
        return Component.translatable("fate_tensura_addon.skill.item_construction");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        // The key has no rank part, so a single translation entry serves the skill.
        return Component.translatable("fate_tensura_addon.skill.item_construction.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0D;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // Returning false marks the skill as having no per-tick work.
        return false;
    }
}
