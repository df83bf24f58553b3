/*
 * Maps its fixed rank to a flat bonus damage amount and supplies a name and description suffixed
 * by rank. The class applies nothing itself, returns zero costs and does not tick.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Class skill providing a rank-based bonus damage value.
 */
public class SwordsmanshipSkill extends Skill {
    private final FateClassSkillRank rank;

    public SwordsmanshipSkill(FateClassSkillRank rank) {
        super(SkillType.INTRINSIC);
        this.rank = rank;
    }

    public FateClassSkillRank getRank() {
        return rank;
    }

    /** Flat bonus damage by rank. */
    public double getBonusDamage() {
        // Exhaustive over the ranks with no default. From D up to A_PLUS the values rise in steps
        // of 2.5, except that B_MINUS sits at 11.25, halfway between C_PLUS and B. E drops to 1.0,
        // and EX equals A_PLUS.
        return switch (rank) {
            case EX, A_PLUS -> 20.0;
            case A -> 17.5;
            case B_PLUS -> 15.0;
            case B -> 12.5;
            case B_MINUS -> 11.25;
            case C_PLUS -> 10.0;
            case C -> 7.5;
            case D_PLUS -> 5.0;
            case D -> 2.5;
            case E -> 1.0;
        };
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/swordsmanship.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.swordsmanship").append(" (" + rank.getDisplay() + ")");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        // The description key changes with the rank through its lang key suffix.
        return Component.translatable("fate_tensura_addon.skill.swordsmanship.description." + rank.getLangKey());
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int tier) {
        return 0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // Returning false means no per-tick logic runs for this skill.
        return false;
    }
}
