/*
 * Detonates a jewel blast at the aimed living target, or at the block the caster looks at within
 * RANGE. Living non-allied entities inside a sphere around that point take magic damage scaled by
 * mastery and potency, and are knocked outward. A vanilla explosion is then set off for terrain
 * and effects. Particle bursts, a shard spray and a sound follow, and the cast ends by adding a
 * mastery point.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Iterator;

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

public class SechsFuenfVierSkill extends TohsakaMagecraft {
   public static final double RANGE = 64.0D;
   /**
    * Explosion power handed to level.explode. It is separate from the damage radius, which grows
    * with mastery, and with MOB interaction block breaking follows the mobGriefing game rule.
    */
   private static final float CRATER = 3.2F;
   private static final DustParticleOptions VIOLET;

   public SechsFuenfVierSkill() {
      super(MagecraftField.EXPLOSION, FateMagicTier.GREATER, 2200.0D);
   }

   protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
      if (entity.level() instanceof ServerLevel level) {
         if (!EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            instance.setCoolDown(10, mode);
            LivingEntity aim = MagecraftHelper.lookTarget(entity, RANGE);
            Vec3 eye = entity.getEyePosition();
            // A living target is hit at mid-height. Otherwise the ray's block hit is used, or its
            // end point 64 blocks out when nothing is hit.
            Vec3 at = aim != null ? aim.position().add(0.0D, (double)aim.getBbHeight() * 0.5D, 0.0D) : level.clip(new ClipContext(eye, eye.add(entity.getLookAngle().scale(RANGE)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).getLocation();
            double m = this.mastery(instance);
            // With mastery 0.5 the sphere has radius 7, and damage is 110 times potency.
            double radius = 6.0D + 2.0D * m;
            float damage = (float)((90.0D + 40.0D * m) * this.potency(entity, mode));
            // The box is inflated by the radius and the filter trims it to a sphere, so entities
            // in the cube's corners are excluded.
            Iterator<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(radius), (e) -> {
               return e != entity && e.isAlive() && e.distanceToSqr(at) <= radius * radius && !e.isAlliedTo(entity);
            }).iterator();

            while(targets.hasNext()) {
               LivingEntity e = targets.next();
               e.hurt(MagecraftHelper.source(instance, entity, entity, TensuraDamageTypes.MAGIC_GENERIC, mode), damage);
               // Knockback points away from the centre with horizontal strength 0.8 plus a fixed
               // 0.35 lift. An entity exactly at the centre gets no horizontal push, since
               // normalizing a zero vector yields zero.
               Vec3 push = e.position().subtract(at).normalize().scale(0.8D);
               e.push(push.x, 0.35D, push.z);
            }

            // The blast is visual and terrain-only; entity damage is dealt above.
            level.explode(entity, null, new ExplosionDamageCalculator() {
               public boolean shouldDamageEntity(Explosion explosion, Entity target) {
                  return false;
               }
            }, at.x, at.y, at.z, CRATER, false, Level.ExplosionInteraction.MOB, ParticleTypes.FLASH, ParticleTypes.FLASH, SoundEvents.GENERIC_EXPLODE);
            // One burst at the centre, then three more scattered by 0.3 of the radius.
            level.sendParticles(AllParticles.VIOLET_BURST.get(), at.x, at.y, at.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.sendParticles(AllParticles.VIOLET_BURST.get(), at.x, at.y, at.z, 3, radius * 0.3D, radius * 0.3D, radius * 0.3D, 0.0D);
            int k = 0;

            while(true) {
               // Terminal branch: after 90 shards, the dust cloud, sound and mastery point finish
               // the cast.
               if (k >= 90) {
                  level.sendParticles(VIOLET, at.x, at.y, at.z, 30, radius * 0.4D, radius * 0.4D, radius * 0.4D, 0.2D);
                  level.playSound(null, at.x, at.y, at.z, SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.2F, 1.8F);
                  instance.addMasteryPoint(entity);
                  return;
               }

               // Gaussian direction with a damped, upward-shifted vertical part and a speed of 0.5
               // to 1.0. Count 0 on the next call makes sendParticles treat the offset as the
               // shard's velocity.
               Vec3 v = (new Vec3(level.random.nextGaussian(), level.random.nextGaussian() * 0.6D + 0.3D, level.random.nextGaussian())).normalize().scale(0.5D + level.random.nextDouble() * 0.5D);
               level.sendParticles(AllParticles.VIOLET_SHARD.get(), at.x, at.y, at.z, 0, v.x, v.y, v.z, 1.0D);
               ++k;
            }
         }
      }
   }

   static {
      // Violet dust colour as RGB floats, at scale 2.
      VIOLET = new DustParticleOptions(new Vector3f(0.55F, 0.35F, 1.0F), 2.0F);
   }
}
