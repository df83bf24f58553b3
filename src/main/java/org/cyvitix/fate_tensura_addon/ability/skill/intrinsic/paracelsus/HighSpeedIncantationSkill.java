package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.paracelsus;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.jetbrains.annotations.Nullable;

/**
 * High Speed Incantation — supplies the cast-time factor for a caster, read from the live
 * entity at cast time.
 */
public class HighSpeedIncantationSkill extends ParacelsusSkill {
    public HighSpeedIncantationSkill() {
        super("high_speed_incantation", SkillType.INTRINSIC);
    }

    /** Cast-time factor while the skill is held but not mastered, and once it is mastered. */
    public static final double FACTOR = 0.6;
    public static final double MASTERED_FACTOR = 0.4;

    /** Cast-time factor for a caster casting a {@code tier}-tier spell: 1.0 without the skill;
     *  0 for an advanced spell outside the MAGIC/GREATER tiers; otherwise 0.4 when the skill
     *  is mastered and 0.6 when not. */
    public static double factor(@Nullable LivingEntity caster, boolean advanced, @Nullable FateMagicTier tier) {
        // A null caster, or one that lacks the skill, keeps the normal cast time.
        if (caster == null) return 1.0;
        Optional<ManasSkillInstance> hsi = SkillAPI.getSkillsFrom(caster)
                .getSkill(PersonalFateSkill.HIGH_SPEED_INCANTATION.get());
        if (hsi.isEmpty()) return 1.0;
        // A null tier matches neither MAGIC nor GREATER, so an advanced spell with no tier also
        // gets 0.0.
        if (advanced && tier != FateMagicTier.GREATER && tier != FateMagicTier.MAGIC) return 0.0;
        // Example: a 50-tick cast time times 0.6 gives 30 ticks, or 20 ticks at the mastered 0.4.
        return hsi.get().isMastered(caster) ? MASTERED_FACTOR : FACTOR;
    }
}
