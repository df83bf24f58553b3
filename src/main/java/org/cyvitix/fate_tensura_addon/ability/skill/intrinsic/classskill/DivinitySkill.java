/*
 * Holds a rank and maps it to a resistance percentage, along with the translated name, description
 * key and icon the skill shows. It has no active or per-tick behaviour and costs nothing to
 * acquire or learn.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Divinity - passive skill exposing a rank-based resistance value.
 */
public class DivinitySkill extends Skill {
    /**
     * Final, so a different rank needs a separate DivinitySkill object.
     */
    private final FateClassSkillRank rank;

    public DivinitySkill(FateClassSkillRank rank) {
        super(SkillType.INTRINSIC);
        this.rank = rank;
    }

    public FateClassSkillRank getRank() {
        return this.rank;
    }

    /** Resistance percentage for this skill's rank. */
    public double getResistancePercent() {
        // The scale rises from 5 at E to 100 at EX; unlike the Charisma and Independent Action
        // tables, EX has its own value above A_PLUS.
        return switch (this.rank) {
            case E -> 5.0D;
            case D -> 10.0D;
            case D_PLUS -> 20.0D;
            case C -> 30.0D;
            case C_PLUS -> 40.0D;
            case B_MINUS -> 45.0D;
            case B -> 50.0D;
            case B_PLUS -> 60.0D;
            case A -> 70.0D;
            case A_PLUS -> 80.0D;
            case EX -> 100.0D;
        };
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/divinity.png");
    }

    @Override
    public MutableComponent getName() {
        // Appends the rank's display form in parentheses, e.g. " (B-)" for B_MINUS.
        return Component.translatable("fate_tensura_addon.skill.divinity").append(" (" + this.rank.getDisplay() + ")");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        // The rank's lowercase key ends the translation key, so each rank needs its own
        // description entry.
        return Component.translatable("fate_tensura_addon.skill.divinity.description." + this.rank.getLangKey());
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0D;
    }

    /**
     * Returning false marks the skill as having no per-tick work.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
