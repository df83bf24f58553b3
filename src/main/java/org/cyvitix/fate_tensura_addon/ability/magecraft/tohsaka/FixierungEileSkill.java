package org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.entity.tohsaka.GandrProjectile;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

/**
 * Fixierung Eile — rapid-fire Gandr. While held, after a short wind-up, it fires weaker Gandr
 * bolts with a random spread, every 5 ticks (every 4 once mastered), each paying the magicule
 * cost. Releasing after the wind-up starts a short cooldown.
 */
public class FixierungEileSkill extends TohsakaMagecraft {

    /** Ticks the key must be held before the first bolt. */
    public static final int WIND_UP = 10;

    public static final double SPREAD = 0.12;

    public FixierungEileSkill() {
        super(MagecraftField.CURSE, FateMagicTier.MEDIUM, 25.0);
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int ticks, int mode) {
        // On the client the hold continues with no effect.
        if (!(entity.level() instanceof ServerLevel level)) {
            return true;
        }
        // Returning false ends the hold.
        if (instance.onCoolDown(mode) && !instance.canIgnoreCoolDown(entity, mode)) {
            return false;
        }
        // During the wind-up there is no cost and no bolt, only an ember every third tick.
        if (ticks < WIND_UP) {
            if (ticks % 3 == 0) {
                level.sendParticles(AllParticles.CURSE_EMBER.get(), entity.getX(), entity.getEyeY() - 0.2,
                        entity.getZ(), 2, 0.2, 0.1, 0.2, 0.01);
            }
            return true;
        }

        int interval = instance.isMastered(entity) ? 4 : 5;
        // The first bolt fires at tick 10, then at 15, 20 and so on, or at 14, 18 and so on once
        // mastered.
        if ((ticks - WIND_UP) % interval != 0) {
            return true;
        }
        // Each round is a weaker Gandr and pays the skill's magicule cost.
        if (EnergyHelper.isOutOfEnergy(entity, 0, getMagiculeCost(entity, instance, mode))) {
            return false;
        }

        Vec3 dir = entity.getLookAngle();
        // Horizontal jitter is ±0.12 and vertical jitter ±0.06, added to the unit look vector. The
        // result is not renormalised.
        dir = dir.add((level.random.nextDouble() - 0.5) * SPREAD * 2,
                (level.random.nextDouble() - 0.5) * SPREAD,
                (level.random.nextDouble() - 0.5) * SPREAD * 2);
        // Each bolt does 60% of Gandr damage. At mastery 0 that is 4.8 × potency.
        GandrProjectile.fire(level, entity, dir,
                (float) (GandrSkill.damage(mastery(instance)) * 0.6 * potency(entity, mode)),
                magicTier(entity, mode), instance);
        // These checks use absolute ticks. With the 5-tick interval, sound plays at ticks 30, 60
        // and so on, and mastery is gained at 20, 40 and so on. With the 4-tick interval, firing
        // ticks 10, 14, 18 and so on are never multiples of 20.
        if (ticks % 6 == 0) {
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.EVOKER_CAST_SPELL,
                    SoundSource.PLAYERS, 0.4F, 1.9F);
        }
        if (ticks % 20 == 0) {
            instance.addMasteryPoint(entity);
        }
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int ticks, int keyNumber, int mode) {
        // Releasing during the wind-up costs nothing and sets no cooldown.
        if (ticks >= WIND_UP) {
            instance.setCoolDown(3, mode);
        }
    }
}
