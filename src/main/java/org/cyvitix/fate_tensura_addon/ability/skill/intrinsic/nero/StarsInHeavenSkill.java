/*
 * Activation gives instant magicule, adds the regeneration effect, then sets the cooldown, adds a
 * mastery point and flags the instance. Particles and a chime follow on the server level.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Vector3f;

/**
 * Stars in Heaven: one activation restores a share of max magicule at once and grants
 * Tensura's magicule regeneration effect.
 */
public class StarsInHeavenSkill extends NeroSkill {

    /** Instant magicule, as a percent of max magicule. */
    public static final double MP_PERCENT = 15.0;
    /** Length of the Tensura magicule regeneration effect granted. */
    public static final int REGEN_SECONDS = 60;
    public static final int COOLDOWN_SECONDS = 180;

    public StarsInHeavenSkill() {
        super("stars_in_heaven", Skill.SkillType.INTRINSIC);
    }

    @Override
    protected void activate(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int mode) {
        // The gain scales with max magicule: with 2000 max, 2000 * 15 / 100 restores 300 at once.
        EnergyHelper.gainMagicule(entity, EnergyHelper.getMaxMagicule(entity) * MP_PERCENT / 100.0, EnergyHelper.GainType.NORMAL);
        // Effect length is in ticks, so 60 seconds * 20 gives 1200 ticks; amplifier 1 is level II.
        entity.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.MAGICULE_REGENERATION),
                REGEN_SECONDS * 20, 1));

        // The 180-second base goes through the inherited cooldown helper rather than being set
        // directly.
        instance.setCoolDown(cooldown(instance, entity, COOLDOWN_SECONDS), mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();

        // End-rod sparks spread around the body, with a golden dust cloud higher up at eye-plus
        // height 2.4.
        level.sendParticles(ParticleTypes.END_ROD,
                entity.getX(), entity.getY() + 1.2, entity.getZ(), 40, 0.6, 0.8, 0.6, 0.05);
        level.sendParticles(new DustParticleOptions(new Vector3f(1.0F, 0.85F, 0.3F), 1.3F),
                entity.getX(), entity.getY() + 2.4, entity.getZ(), 30, 0.8, 0.3, 0.8, 0.0);
        // A null player sends the chime to everyone nearby, the user included.
        level.playSound(null, entity.blockPosition(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.5F, 1.4F);
    }
}
