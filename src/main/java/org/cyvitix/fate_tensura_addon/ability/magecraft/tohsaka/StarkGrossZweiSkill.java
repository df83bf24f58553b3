/*
 * Casts a blinding flash after a 14-tick charge, aimed at the living target's eyes or at the block
 * hit within RANGE. Every living non-ally within RADIUS of that point gets the DAZZLED effect,
 * applied through Magecraft.applyingAs with this cast's tier. Any mob among them drops its current
 * target. Flash particles, a spray of motes and a sound follow before a mastery point is added.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Iterator;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

public class StarkGrossZweiSkill extends TohsakaMagecraft {
   public static final double RANGE = 16.0D;
   public static final double RADIUS = 6.0D;

   public StarkGrossZweiSkill() {
      super(MagecraftField.LIGHT, FateMagicTier.LESSER, 150.0D);
   }

   protected int castTicks() {
      return 14;
   }

   protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
      if (entity.level() instanceof ServerLevel level) {
         if (!EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            // The cooldown of 4 is set before targeting, so it applies even when nothing is hit.
            instance.setCoolDown(4, mode);
            Vec3 eye = entity.getEyePosition();
            LivingEntity aim = MagecraftHelper.lookTarget(entity, RANGE);
            Vec3 at = aim != null ? aim.getEyePosition() : level.clip(new ClipContext(eye, eye.add(entity.getLookAngle().scale(RANGE)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).getLocation();
            // Potency is capped at 2, so with mastery 1 and potency 3 the effect lasts 160 * 2 =
            // 320 ticks.
            int blind = (int)((100.0D + 60.0D * this.mastery(instance)) * Math.min(2.0D, this.potency(entity, mode)));
            FateMagicTier tier = this.magicTier(entity, mode);
            Iterator<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, (new AABB(at, at)).inflate(RADIUS), (e) -> {
               // RADIUS squared trims the cube to a sphere.
               return e != entity && e.isAlive() && e.distanceToSqr(at) <= RADIUS * RADIUS && !e.isAlliedTo(entity);
            }).iterator();

            while(targets.hasNext()) {
               LivingEntity e = targets.next();
               Magecraft.applyingAs(tier, () -> {
                  // Amplifier 0, not ambient, with particles and icon shown.
                  e.addEffect(new MobEffectInstance(AllEffects.DAZZLED, blind, 0, false, true, true), entity);
               });
               if (e instanceof Mob mob) {
                  mob.setTarget(null);
               }
            }

            level.sendParticles(AllParticles.FLASH_STAR.get(), at.x, at.y, at.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.sendParticles(AllParticles.FLASH_STAR.get(), at.x, at.y, at.z, 3, 0.6D, 0.6D, 0.6D, 0.0D);
            int k = 0;

            while(true) {
               // After 48 motes the sound plays and the mastery point is added, ending the cast.
               if (k >= 48) {
                  level.playSound(null, at.x, at.y, at.z, SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.PLAYERS, 1.4F, 1.6F);
                  instance.addMasteryPoint(entity);
                  return;
               }

               // The vertical part is damped to 0.7, so motes spread flatter than wide, at a speed
               // of 0.6 to 1.2. It is used as velocity because count is 0 on the next call.
               Vec3 v = (new Vec3(level.random.nextGaussian(), level.random.nextGaussian() * 0.7D, level.random.nextGaussian())).normalize().scale(0.6D + level.random.nextDouble() * 0.6D);
               level.sendParticles(AllParticles.FLASH_MOTE.get(), at.x, at.y, at.z, 0, v.x, v.y, v.z, 1.0D);
               ++k;
            }
         }
      }
   }
}
