/*
 * Maps a magic tier and this skill's fixed rank to a resistance percentage through a nested lookup
 * table, and supplies a name and description suffixed by rank. For every rank, the value never
 * rises from LESSER to MEDIUM to GREATER, and MAGIC always gives zero. The class holds no state
 * beyond its rank and does no per-tick work.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Class skill granting resistance to magic, scaled by rank and by the tier of the magic,
 * expressed as a percentage.
 */
public class MagicResistanceSkill extends Skill {
    /**
     * Set once in the constructor. It selects the inner switch row and the name and description
     * suffixes.
     */
    private final FateClassSkillRank rank;

    public MagicResistanceSkill(FateClassSkillRank rank) {
        super(SkillType.INTRINSIC);
        this.rank = rank;
    }

    public FateClassSkillRank getRank() {
        return rank;
    }

    /** Resistance percentage by magic tier and this skill's rank. */
    public double getResistancePercent(FateMagicTier tier) {
        // The outer and inner switches are exhaustive with no default, so a new tier or rank
        // constant must be added here before the code compiles. Example: rank B gives 100 against
        // LESSER, 20 against MEDIUM and 0 against GREATER.
        return switch (tier) {
            case LESSER -> switch (rank) {
                case EX, A, A_PLUS, B, B_PLUS -> 100.0;
                case B_MINUS -> 90.0;
                case C_PLUS -> 80.0;
                case C -> 60.0;
                case D_PLUS -> 40.0;
                case D -> 20.0;
                case E -> 10.0;
            };
            case MEDIUM -> switch (rank) {
                case EX, A_PLUS -> 80.0;
                case A -> 60.0;
                case B_PLUS -> 40.0;
                case B -> 20.0;
                case B_MINUS -> 15.0;
                case C_PLUS -> 10.0;
                case C, D_PLUS, D, E -> 0.0;
            };
            case GREATER -> switch (rank) {
                case EX, A_PLUS -> 20.0;
                case A, B_PLUS, B, B_MINUS, C_PLUS, C, D_PLUS, D, E -> 0.0;
            };
            // MAGIC returns 0 for every rank without looking at the rank.
            case MAGIC -> 0.0;
        };
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/magic_resistance.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.magic_resistance").append(" (" + rank.getDisplay() + ")");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.magic_resistance.description." + rank.getLangKey());
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int tier) {
        return 0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // Returning false means this skill gets no per-tick processing.
        return false;
    }
}
