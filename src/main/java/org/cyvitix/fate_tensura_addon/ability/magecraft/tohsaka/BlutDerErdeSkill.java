/*
 * Heals one nearby target, or the caster, and grants Regeneration, scaled by mastery and by
 * potency from the parent class. cast returns early off the server or when energy is short.
 * Otherwise it sets a cooldown, heals, adds the effect, shows particles and sound, and then awards
 * a mastery point.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.joml.Vector3f;

public class BlutDerErdeSkill extends TohsakaMagecraft {
    /**
     * Green-tinted dust at scale 1.0, scattered around the healed target's feet.
     */
    private static final DustParticleOptions BLOOD =
            new DustParticleOptions(new Vector3f(0.6f, 0.85f, 0.35f), 1.0f);

    public BlutDerErdeSkill() {
        super(MagecraftField.HEALING, FateMagicTier.LESSER, 120.0);
    }

    @Override
    protected int castTicks() {
        return 16;
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity caster, int currentCooldown) {
        if (!(caster.level() instanceof ServerLevel level)) return;
        if (EnergyHelper.isOutOfEnergy(caster, instance, currentCooldown)) return;
        // The cooldown is set only after both early returns, so a cast blocked for energy leaves
        // no cooldown.
        instance.setCoolDown(2, currentCooldown);

        // Single-target top-up; falls back to self when nothing is in range
        LivingEntity target = MagecraftHelper.healTarget(caster, 6.0);
        if (target == null) target = caster;

        double m = mastery(instance);
        // Example: mastery 0.5 and potency 1.0 give (6 + 3) * 1 = 9 health.
        double amount = (6.0 + 6.0 * m) * potency(caster, currentCooldown);
        target.heal((float) amount);
        // Regeneration lasts 100 ticks. Its amplifier is 1 (level II) only once mastery reaches
        // 1.0, and 0 below that.
        target.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, m >= 1.0 ? 1 : 0), caster);

        level.sendParticles(BLOOD, target.getX(), target.getY() + 0.2, target.getZ(),
                30, 0.4, 0.1, 0.4, 0);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, target.getX(),
                target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                8, 0.3, 0.4, 0.3, 0);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.ROOTED_DIRT_PLACE, SoundSource.PLAYERS, 1f, 0.8f);
        instance.addMasteryPoint(caster);
    }
}
