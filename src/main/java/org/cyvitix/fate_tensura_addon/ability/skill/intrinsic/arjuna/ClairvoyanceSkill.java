package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.arjuna;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;

import org.cyvitix.fate_tensura_addon.race.servant.arjuna.ArjunaRace;

/**
 * Shared passive for the Clairvoyance variants, chosen by {@link Kind}: a dodge chance per kind,
 * a homing chance for {@link Kind#BOWMAN}, and mastery from arrow hits. Mastering the
 * {@link Kind#ARCHER} form triggers {@link ArjunaRace#evolveClairvoyanceIfEligible}.
 */
public class ClairvoyanceSkill extends ArjunaSkill {
    /**
     * Selects the dodge and homing values and whether mastery triggers evolution.
     */
    public enum Kind { ARCHER, BOWMAN, TRANSCENDENCE }

    private final Kind kind;

    public ClairvoyanceSkill(String id, Kind kind) {
        super(id, SkillType.INTRINSIC);
        this.kind = kind;
    }

    public Kind kind() { return kind; }

    /** The passive dodge chance (Archer 15 / Bowman 20 / Transcendence 30, +5 at mastery). */
    public double dodgeChance(ManasSkillInstance instance, LivingEntity holder) {
        // A switch expression without a default, so adding a Kind fails to compile until it gets a
        // base value here.
        final double base = switch (kind) {
            case ARCHER -> 15.0D;
            case BOWMAN -> 20.0D;
            case TRANSCENDENCE -> 30.0D;
        };
        // Example: Transcendence goes from 30 to 35 once mastered.
        return instance.isMastered(holder) ? base + 5.0D : base;
    }

    /** Bowman's homing chance — 0.5, or 1.0 once mastered; 0 for other kinds. */
    public double homingChance(ManasSkillInstance instance, LivingEntity holder) {
        // Only BOWMAN homes; the other kinds always return 0 whether mastered or not.
        return kind == Kind.BOWMAN ? (instance.isMastered(holder) ? 1.0D : 0.5D) : 0.0D;
    }

    /**
     * Arrow hits grow this skill's mastery (server side).
     */
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity holder, LivingEntity target,
                                  DamageSource source, Changeable<Float> damage) {
        // Only arrows hitting directly count. The client side is skipped, so mastery is added only
        // on the server.
        if (source.getDirectEntity() instanceof AbstractArrow
                && !holder.level().isClientSide())
            instance.addMasteryPoint(holder);
        return true;
    }

    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        // The base handling runs before the evolution check.
        super.onSkillMastered(instance, entity);
        if (kind == Kind.ARCHER)
            ArjunaRace.evolveClairvoyanceIfEligible(entity);
    }
}
