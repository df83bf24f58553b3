/*
 * Detonates at a chosen point: the mid-height of a living target found within RANGE, or else where
 * the look ray first meets a block collider (the ray's far end on a miss). Each living non-ally
 * whose distance to that point is within a radius that grows with mastery takes magic damage and
 * is shoved outward, and then a vanilla explosion that hurts no entity, particles and a sound
 * follow. The energy check runs before the cooldown is set, so the cooldown is only applied once
 * the cast can be paid for.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.joml.Vector3f;

/**
 * Ein Körper — a detonation at the looked-at target or block. Every living non-ally in a
 * sphere around the struck point takes magic damage and is pushed away from it; a harmless
 * explosion and a violet particle burst mark the spot. Radius and damage scale with mastery.
 */
public class EinKoerperSkill extends TohsakaMagecraft {

    /**
     * Reach of both the target search and the fallback block ray.
     */
    public static final double RANGE = 64.0;

    /**
     * Power handed to the vanilla explosion, which sets its block damage and visual size but never
     * entity damage here.
     */
    private static final float CRATER = 1.6F;
    /**
     * Dust particle with RGB components in the 0 to 1 range and a particle scale of 2.
     */
    private static final DustParticleOptions VIOLET =
            new DustParticleOptions(new Vector3f(0.55F, 0.35F, 1.0F), 2.0F);

    public EinKoerperSkill() {
        super(MagecraftField.EXPLOSION, FateMagicTier.LESSER, 250.0);
    }

    @Override
    protected int castTicks() {
        return 20;
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity wielder, int mode) {
        // Returns on the client side, where no level exists to damage or spawn particles in, and
        // when energy is short.
        if (!(wielder.level() instanceof ServerLevel level)
                || EnergyHelper.isOutOfEnergy(wielder, instance, mode)) {
            return;
        }
        instance.setCoolDown(3, mode);

        LivingEntity mark = MagecraftHelper.lookTarget(wielder, RANGE);
        Vec3 eye = wielder.getEyePosition();
        // A null target falls back to the block ray, which ignores entities and fluids.
        Vec3 at = mark != null
                ? mark.position().add(0, mark.getBbHeight() * 0.5, 0)
                : level.clip(new ClipContext(eye, eye.add(wielder.getLookAngle().scale(RANGE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, wielder)).getLocation();

        double mastery = mastery(instance);
        // Example: mastery 0 gives radius 3 and damage 12 times potency, while mastery 1 gives
        // radius 4 and damage 20 times potency.
        double radius = 3.0 + mastery;
        float damage = (float) ((12.0 + 8.0 * mastery) * potency(wielder, mode));

        // The inflated box is a cube of half-width radius, and the filter trims it to a sphere by
        // comparing squared distances; the caster and its allies are excluded.
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(radius),
                other -> other != wielder && other.isAlive()
                        && other.distanceToSqr(at) <= radius * radius
                        && !other.isAlliedTo(wielder))) {
            victim.hurt(MagecraftHelper.source(instance, wielder, wielder, TensuraDamageTypes.MAGIC_GENERIC, mode), damage);
            // For the targeted mob, position minus the mid-height point is straight down, so it
            // normalizes to (0,-1,0) and the mob gets only the 0.35 lift with no sideways shove.
            Vec3 away = victim.position().subtract(at).normalize().scale(0.8);
            victim.push(away.x, 0.35, away.z);
        }

        // The explosion is visual and block-affecting only; damage is dealt above.
        level.explode(wielder, null, new ExplosionDamageCalculator() {
            @Override
            public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
                return false;
            }
        }, at.x, at.y, at.z, CRATER, false, Level.ExplosionInteraction.MOB,
                ParticleTypes.FLASH, ParticleTypes.FLASH, SoundEvents.GENERIC_EXPLODE);

        // Violet burst: a core flare, a surrounding cloud, and a shower of shards flying out.
        level.sendParticles(AllParticles.VIOLET_BURST.get(), at.x, at.y, at.z, 1, 0.0, 0.0, 0.0, 0.0);
        level.sendParticles(AllParticles.VIOLET_BURST.get(), at.x, at.y, at.z, 3,
                radius * 0.3, radius * 0.3, radius * 0.3, 0.0);
        // With a particle count of 0, vanilla sendParticles treats the three offsets as a motion
        // vector scaled by the last argument, so each shard flies along its own random direction,
        // biased upward by the +0.3 and at a speed between 0.5 and 1.0.
        for (int i = 0; i < 36; i++) {
            Vec3 dir = new Vec3(level.random.nextGaussian(),
                    level.random.nextGaussian() * 0.6 + 0.3,
                    level.random.nextGaussian()).normalize()
                    .scale(0.5 + level.random.nextDouble() * 0.5);
            level.sendParticles(AllParticles.VIOLET_SHARD.get(), at.x, at.y, at.z, 0,
                    dir.x, dir.y, dir.z, 1.0);
        }
        level.sendParticles(VIOLET, at.x, at.y, at.z, 30, radius * 0.4, radius * 0.4, radius * 0.4, 0.2);
        // A null player makes the sound play for everyone nearby, including the caster.
        level.playSound(null, at.x, at.y, at.z, SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.2F, 1.8F);
        instance.addMasteryPoint(wielder);
    }
}
