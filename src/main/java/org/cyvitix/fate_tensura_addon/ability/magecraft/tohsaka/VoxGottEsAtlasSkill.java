/*
 * Casts a Medium-tier reinforcement spell with a base cost of 300 and a cast time of 24 from
 * castTicks. On the server, once the energy check passes, it sets the cooldown to 5 and gives the
 * caster Speed and Jump Boost; their duration and amplifier rise once the skill is mastered. It
 * stores the game time when the spell ends and calls Reinforcement.apply for the same duration. It
 * then shows particles, plays a sound and awards mastery.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.Reinforcement;

/**
 * <b>Vox gottes aus Atlas &mdash; Courier Reinforcement</b>
 *
 * <p>Tohsaka Rin's speed spell: her own body is reinforced to run and leap
 * far. Medium tier.
 */
public class VoxGottEsAtlasSkill extends TohsakaMagecraft {

    public VoxGottEsAtlasSkill() {
        super(MagecraftField.REINFORCEMENT, FateMagicTier.MEDIUM, 300.0D);
    }

    @Override
    protected int castTicks() {
        return 24;
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity user, int castingMode) {
        if (!(user.level() instanceof ServerLevel level) || EnergyHelper.isOutOfEnergy(user, instance, castingMode)) {
            return;
        }
        instance.setCoolDown(5, castingMode);
        boolean mastered = instance.isMastered(user);
        // Potency is capped at 1.5 but not raised. For example, unmastered with potency 2.0 gives
        // 1200 × 1.5 = 1800 ticks, and mastered with potency 0.5 gives 1200.
        int ticks = (int) ((mastered ? 2400 : 1200) * Math.min(1.5D, potency(user, castingMode)));
        // Effect amplifiers are zero-based, so this is level II unmastered and level III mastered.
        int level2 = mastered ? 2 : 1;
        user.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, ticks, level2, false, true, true));
        user.addEffect(new MobEffectInstance(MobEffects.JUMP, ticks, level2, false, true, true));
        // Game time until which the spell holds.
        user.getPersistentData().putLong("fate_atlas_until", level.getGameTime() + ticks);
        // Receives the same tick count as both effects and the stored end time.
        Reinforcement.apply(user, 8, ticks);
        level.sendParticles(ParticleTypes.CLOUD, user.getX(), user.getY() + 0.1D, user.getZ(), 16, 0.4D, 0.05D, 0.4D, 0.05D);
        level.sendParticles(ParticleTypes.ENCHANT, user.getX(), user.getY() + 0.5D, user.getZ(), 20, 0.3D, 0.4D, 0.3D, 0.4D);
        level.playSound(null, user.getX(), user.getY(), user.getZ(), SoundEvents.ARMOR_EQUIP_ELYTRA.value(), SoundSource.PLAYERS, 1.0F, 1.3F);
        instance.addMasteryPoint(user);
    }
}
