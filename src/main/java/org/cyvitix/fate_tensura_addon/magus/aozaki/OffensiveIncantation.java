package org.cyvitix.fate_tensura_addon.magus.aozaki;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;

/**
 * Offensive Incantation, a Numerology discount on spell costs: {@link #factor}
 * gives the cost scale for callers that charge per shot, {@link #used}
 * drip-feeds mastery on each shot until the skill is mastered. The discount
 * lands only where callers use {@code factor}.
 */
public class OffensiveIncantation extends Magecraft {

    /**
     * Cost scales: 0.5 halves a spell's cost once learned, and 0.3 leaves 30 percent after
     * mastery.
     */
    public static final double FACTOR = 0.5;
    public static final double MASTERED_FACTOR = 0.3;

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.NUMEROLOGY;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.MEDIUM;
    }

    @Override
    public boolean isInnate() {
        return true;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Acts only for players, and only on the server side.
        if (!(entity instanceof Player player) || player.level().isClientSide()) return;
        // Shows 50 or 30, the percentage of cost still charged.
        long pct = Math.round(100 * (instance.isMastered(entity) ? MASTERED_FACTOR : FACTOR));
        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.offensive_incantation.state", pct).withStyle(ChatFormatting.AQUA), true);
    }

    /**
     * Cost-scale factor for {@code entity}'s next spell-charge. 1.0 unless the
     * caster knows the skill, where the rate steps from {@link #FACTOR} down to
     * {@link #MASTERED_FACTOR} on mastery. An absent skill reads as 1.0 (no discount).
     */
    public static double factor(LivingEntity entity) {
        // An instance with negative mastery counts as not learned and gives 1.0.
        return SkillAPI.getSkillsFrom(entity).getSkill(MagecraftSkills.OFFENSIVE_INCANTATION.get())
                .filter(i -> i.getMastery() >= 0)
                .map(i -> i.isMastered(entity) ? MASTERED_FACTOR : FACTOR)
                .orElse(1.0);
    }

    /** A spell-charge fired while the skill is learned-not-mastered; bumps mastery one tick. */
    public static void used(LivingEntity entity) {
        // One mastery point per call. Does nothing when the skill is absent, has negative mastery
        // or is already mastered.
        SkillAPI.getSkillsFrom(entity).getSkill(MagecraftSkills.OFFENSIVE_INCANTATION.get())
                .filter(i -> i.getMastery() >= 0 && !i.isMastered(entity))
                .ifPresent(i -> i.addMasteryPoint(entity));
    }
}
