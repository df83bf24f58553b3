/*
 * Fires a beam from just below the caster's eyes toward the entity they look at within 48 blocks.
 * If no entity is targeted, the beam instead goes to the first block collider hit along the look
 * direction. After the energy check and a cooldown, the beam effect and sound play whether or not
 * anything is hit. Only a living target takes damage, scaled by the clamped mastery fraction and
 * the caster's potency, and only then are the flash and mastery point added.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.alchemy;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.network.BeamFxPayload;

/**
 * Alchemy — <b>Zahre</b>, energy beam. Fire a focused beam along the caster's line of sight;
 * damage scaled by current Mastery.
 */
public class ZahreSkill extends Magecraft {

    /** Beam reach in blocks. */
    public static final double RANGE = 48.0;

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.ALCHEMY;
    }

    @Override
    public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 400;
    }

    /** Beam damage: 20, rising to 35 at full Mastery (before magic potency is applied). */
    public static float damage(double masteryFraction) {
        // The value is linear in the fraction: 0 gives 20, 0.5 gives 27.5 and 1 gives 35.
        return (float) (20.0 + 15.0 * masteryFraction);
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
        // The cooldown is set once energy is confirmed, so a shot that misses still starts it.
        instance.setCoolDown(2, mode);

        Vec3 from = entity.getEyePosition().subtract(0, 0.2, 0);
        LivingEntity target = MagecraftHelper.lookTarget(entity, RANGE);
        // A hit aims at the target's mid-height. A miss ends where the look ray first meets a
        // block collider, passing through fluids, or at full range if nothing is hit.
        Vec3 to = target != null
                ? target.position().add(0, target.getBbHeight() * 0.5, 0)
                : level.clip(new ClipContext(from, from.add(entity.getLookAngle().scale(RANGE)),
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, entity)).getLocation();

        BeamFxPayload.zahre(level, from, to, 0.12f);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.BEACON_POWER_SELECT,
                SoundSource.PLAYERS, 1.0f, 1.8f);
        // The beam effect and sound above play even when nothing was targeted; damage and mastery
        // need a target.
        if (target == null) return;

        // Math.max(1, ...) keeps the divisor at least 1, and the outer min and max clamp the
        // fraction to 0..1 before it reaches damage().
        double fraction = Math.max(0.0, Math.min(1.0, instance.getMastery() / Math.max(1, instance.getMaxMastery())));
        target.hurt(MagecraftHelper.source(instance, entity, entity, TensuraDamageTypes.MAGIC_GENERIC, mode),
                (float) (damage(fraction) * potency(entity)));
        level.sendParticles(ParticleTypes.FLASH, to.x, to.y, to.z, 1, 0, 0, 0, 0);
        instance.addMasteryPoint(entity);
    }
}
