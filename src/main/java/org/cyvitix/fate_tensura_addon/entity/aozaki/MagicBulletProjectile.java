/*
 * A no-gravity magic bullet that is never saved and flies in a straight line unless homing or
 * steering bends it. The static fire methods build it: they set the owner, damage, blast radius
 * and a lifetime taken from speed, and lock a homing target when the shot has no radius. The shot
 * is added to the world before fire returns, so the chained modifiers (style, range, crater,
 * ignite, steer, octogram) change a live entity. Each tick the server may steer or split it, then
 * it tests for a hit along its velocity, turns toward its target and moves. A hit or expiry either
 * bursts over an area or strikes one target, and entity event 61 makes clients draw a flash.
 */
package org.cyvitix.fate_tensura_addon.entity.aozaki;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.client.aozaki.MagicBulletFlashes;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiArm;
import org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiBlast;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class MagicBulletProjectile extends Projectile {
   /**
    * Scale and style are synced because the client flash in handleEntityEvent reads both.
    */
   private static final EntityDataAccessor<Float> SCALE = SynchedEntityData.defineId(MagicBulletProjectile.class, EntityDataSerializers.FLOAT);
   private static final EntityDataAccessor<Integer> STYLE = SynchedEntityData.defineId(MagicBulletProjectile.class, EntityDataSerializers.INT);
   /**
    * Style codes: burst colours style 1 with HEAT and HOT_WHITE, style 2 with DEEP and WHITE, and
    * any other value with BLUE and WHITE; style 1 also homes with a sharper turn.
    */
   public static final int BLUE_STYLE = 0;
   public static final int STARMINE = 1;
   public static final int FOURTH = 2;
   private static final Vector3f HEAT = new Vector3f(1.0F, 0.62F, 0.25F);
   private static final Vector3f HOT_WHITE = new Vector3f(1.0F, 0.95F, 0.85F);
   private static final Vector3f DEEP = new Vector3f(0.25F, 0.5F, 1.0F);
   private static final Vector3f BLUE = new Vector3f(0.35F, 0.7F, 1.0F);
   private static final Vector3f WHITE = new Vector3f(0.85F, 0.95F, 1.0F);
   /**
    * When radius is above zero this is the damage at the centre of the blast; otherwise it is the
    * damage of a direct hit.
    */
   private float damage;
   /**
    * A radius above zero makes an area shot that bursts on hit or expiry; zero or less makes a
    * single-target shot that homes and damages only what it strikes.
    */
   private double radius;
   /**
    * Lifetime in ticks; the shot expires once tickCount exceeds it.
    */
   private int life = 40;
   private int mode;
   @Nullable
   private LivingEntity homing;
   private static final double HOMING_RANGE = 32.0;
   /**
    * Cosine of 14 degrees (about 0.970); seek only accepts targets whose centre lies within 14
    * degrees of the aim direction.
    */
   private static final double HOMING_CONE = Math.cos(Math.toRadians(14.0));
   /**
    * Fraction of the gap between current and wanted velocity closed each tick.
    */
   private static final double HOMING_TURN = 0.14;
   @Nullable
   private ManasSkillInstance instance;
   /**
    * Crater radius passed to AozakiBlast.crater when an instance bursts; zero means no crater.
    */
   private double crater;
   private boolean ignite;
   private boolean steer;
   private boolean octogram;
   /**
    * The same byte appears as the literal 61 in tick, onHit and handleEntityEvent, so all of them
    * must change together.
    */
   private static final byte FLASH = 61;

   public MagicBulletProjectile(EntityType<? extends MagicBulletProjectile> type, Level level) {
      super(type, level);
   }

   public static MagicBulletProjectile fire(ServerLevel level, LivingEntity owner, Vec3 direction, double speed, float damage, double radius, float scale, @Nullable ManasSkillInstance instance, int mode) {
      // The shot starts at the hand, 0.15 lower, while targeting still uses the eye position.
      Vec3 from = AozakiArm.hand(owner, 1.0F).subtract(0.0, 0.15, 0.0);
      return fire(level, owner, from, owner.getEyePosition(), direction, speed, damage, radius, scale, instance, mode);
   }

   public static MagicBulletProjectile fire(ServerLevel level, LivingEntity owner, Vec3 from, Vec3 eye, Vec3 direction, double speed, float damage, double radius, float scale, @Nullable ManasSkillInstance instance, int mode) {
      MagicBulletProjectile shot = new MagicBulletProjectile(AllEntities.MAGIC_BULLET.get(), level);
      shot.setOwner(owner);
      shot.damage = damage;
      shot.radius = radius;
      shot.instance = instance;
      shot.mode = mode;
      // Lifetime is chosen so the shot covers about 64 blocks: speed 2.5 gives ceil(25.6) = 26
      // ticks.
      shot.life = (int)Math.ceil(64.0 / speed);
      shot.entityData.set(SCALE, scale);
      shot.setPos(from);
      shot.setDeltaMovement(direction.normalize().scale(speed));
      // Single-target shots lock onto whatever the caster is aiming at
      if (radius <= 0.0) {
         // Seeking starts from the eye and the given direction, not from the hand where the shot
         // spawns.
         shot.homing = seek(level, owner, eye, direction);
      }

      level.addFreshEntity(shot);
      return shot;
   }

   public float scale() {
      return this.entityData.get(SCALE);
   }

   public int style() {
      return this.entityData.get(STYLE);
   }

   public MagicBulletProjectile style(int style) {
      this.entityData.set(STYLE, style);
      return this;
   }

   public MagicBulletProjectile range(double blocks) {
      // Replaces the 64-block lifetime with the given distance, using the current speed floored at
      // 0.1: 40 blocks at speed 2.0 gives 20 ticks. It needs the velocity already set, as fire
      // sets it.
      this.life = (int)Math.ceil(blocks / Math.max(0.1, this.getDeltaMovement().length()));
      return this;
   }

   public MagicBulletProjectile crater(double radius) {
      this.crater = radius;
      return this;
   }

   public MagicBulletProjectile ignite() {
      this.ignite = true;
      return this;
   }

   public MagicBulletProjectile steer() {
      this.steer = true;
      this.homing = null;
      return this;
   }

   public MagicBulletProjectile octogram() {
      this.octogram = true;
      return this;
   }

   /**
    * Defaults are full scale and style 0, the blue colours.
    */
   protected void defineSynchedData(SynchedEntityData.Builder builder) {
      builder.define(SCALE, 1.0F);
      builder.define(STYLE, 0);
   }

   /**
    * Returning false keeps bullets out of saved chunks, so none survive a save or reload.
    */
   public boolean shouldBeSaved() {
      return false;
   }

   public void tick() {
      super.tick();
      // On expiry an area shot flashes and bursts where it is; a single-target shot just
      // disappears.
      if (this.tickCount > this.life) {
         if (this.radius > 0.0 && this.level() instanceof ServerLevel server) {
            server.broadcastEntityEvent(this, (byte)61);
            this.burst(this.position());
         }

         this.discard();
      } else {
         if (this.level() instanceof ServerLevel server) {
            // Steered shots bend toward a point ahead of the caster's line of sight
            if (this.steer && this.getOwner() instanceof LivingEntity caster && caster.isAlive() && caster.level() == server) {
               // The aim point lies 8 blocks beyond the bullet's distance from the caster, and
               // never under 8: a bullet 20 blocks out aims 28 blocks along the caster's look.
               double ahead = Math.max(8.0, caster.distanceTo(this) + 8.0);
               Vec3 aim = caster.getEyePosition().add(caster.getLookAngle().scale(ahead)).subtract(this.position());
               Vec3 v = this.getDeltaMovement();
               // Closes 22% of the gap toward the aim direction, then rescales so the speed stays
               // the same.
               this.setDeltaMovement(v.add(aim.normalize().scale(v.length()).subtract(v).scale(0.22)).normalize().scale(v.length()));
               this.hasImpulse = true;
            }

            // After tick 3 an octogram shot splits at tick 31 or as soon as a foe is within 12
            // blocks ahead. It returns because split removes the bullet.
            if (this.octogram && this.tickCount > 3 && (this.tickCount > 30 || this.prey(server, 12.0) != null)) {
               this.split(server);
               return;
            }

            // Discards the bullet rather than let its next step enter a block position the level
            // has not loaded.
            if (!server.isLoaded(BlockPos.containing(this.position().add(this.getDeltaMovement())))) {
               this.discard();
               return;
            }
         }

         // Collision is tested along the velocity before any homing turn; the later move has no
         // collision of its own.
         HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
         if (hit.getType() != HitResult.Type.MISS) {
            this.onHit(hit);
            // onHit always discards, so the rest of the tick must be skipped.
            if (this.isRemoved()) {
               return;
            }
         }

         Vec3 v = this.getDeltaMovement();
         // Homing runs only on the server; hasImpulse marks the new velocity to be sent to
         // clients.
         if (this.homing != null && this.homing.isAlive() && !this.level().isClientSide()) {
            Vec3 want = this.homing.getBoundingBox().getCenter().subtract(this.position()).normalize().scale(v.length());
            v = v.add(want.subtract(v).scale(this.style() == 1 ? 0.3 : HOMING_TURN)).normalize().scale(v.length());
            this.setDeltaMovement(v);
            this.hasImpulse = true;
         }

         // Position is set by hand with no block collision, which is why the hit test above comes
         // first.
         this.setPos(this.getX() + v.x, this.getY() + v.y, this.getZ() + v.z);
      }
   }

   @Nullable
   private static LivingEntity seek(ServerLevel level, LivingEntity owner, Vec3 eye, Vec3 direction) {
      Vec3 dir = direction.normalize();
      LivingEntity best = null;
      // Starting at the cone threshold means a target must beat it to be chosen; null means
      // nothing qualified.
      double bestDot = HOMING_CONE;

      for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(eye, eye).inflate(HOMING_RANGE),
         other -> other != owner && other.isAlive() && !other.isSpectator() && !other.isAlliedTo(owner))) {
         Vec3 to = e.getBoundingBox().getCenter().subtract(eye);
         if (!(to.lengthSqr() > 1024.0)) {
            double dot = to.normalize().dot(dir);
            if (dot > bestDot && hasSight(level, owner, eye, e)) {
               bestDot = dot;
               best = e;
            }
         }
      }

      return best;
   }

   private static boolean hasSight(ServerLevel level, LivingEntity owner, Vec3 eye, LivingEntity e) {
      // Only collision shapes block the line, fluids are ignored, and a MISS means nothing lies
      // between the eyes.
      BlockHitResult clip = level.clip(new ClipContext(eye, e.getEyePosition(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
      return clip.getType() == HitResult.Type.MISS;
   }

   @Nullable
   private LivingEntity prey(ServerLevel level, double range) {
      if (!(this.getOwner() instanceof LivingEntity owner)) {
         return null;
      } else {
         Vec3 dir = this.getDeltaMovement().normalize();
         LivingEntity best = null;
         // Squared distances are compared so no square root is needed; the search box is a cube,
         // so this check trims it to a sphere.
         double bestD = range * range;

         for (LivingEntity e : level.getEntitiesOfClass(
            LivingEntity.class,
            this.getBoundingBox().inflate(range),
            other -> other != owner
               && other.isAlive()
               && !other.isSpectator()
               && !other.isAlliedTo(owner)
               && !owner.isAlliedTo(other)
               && (!(other instanceof Player p) || !p.isCreative())
         )) {
            Vec3 to = e.getBoundingBox().getCenter().subtract(this.position());
            if (!(to.normalize().dot(dir) < 0.2)) {
               double d = to.lengthSqr();
               if (d < bestD) {
                  bestD = d;
                  best = e;
               }
            }
         }

         return best;
      }
   }

   // Breaks into eight homing shards spread in a ring around the flight direction
   private void split(ServerLevel level) {
      if (this.getOwner() instanceof LivingEntity owner) {
         // Foes are gathered with the same rules as prey, in a cube of half-width 16.
         List<LivingEntity> foes = level.getEntitiesOfClass(
            LivingEntity.class,
            this.getBoundingBox().inflate(16.0),
            e -> e != owner
               && e.isAlive()
               && !e.isSpectator()
               && !e.isAlliedTo(owner)
               && !owner.isAlliedTo(e)
               && (!(e instanceof Player p) || !p.isCreative())
         );
         Vec3 dir = this.getDeltaMovement().normalize();
         // A side axis from the flight direction crossed with world up; if the flight is nearly
         // vertical that cross product is near zero, so the x axis is used instead.
         Vec3 side = dir.cross(new Vec3(0.0, 1.0, 0.0));
         if (side.lengthSqr() < 1.0E-4) {
            side = new Vec3(1.0, 0.0, 0.0);
         }

         side = side.normalize();
         // side, up and dir now form an orthonormal frame around the flight line.
         Vec3 up = side.cross(dir).normalize();
         double speed = this.getDeltaMovement().length() * 0.8;

         for (int k = 0; k < 8; k++) {
            // Eight angles 45 degrees apart; each shard leans 0.6 into the perpendicular plane,
            // about 31 degrees off the flight line.
            double a = k * Math.PI / 4.0;
            Vec3 out = dir.add(side.scale(Math.cos(a) * 0.6)).add(up.scale(Math.sin(a) * 0.6)).normalize();
            MagicBulletProjectile shard = new MagicBulletProjectile(AllEntities.MAGIC_BULLET.get(), level);
            shard.setOwner(owner);
            // Shards carry 35% damage, burst with radius 2.5, keep 55% of the scale, fly at 80%
            // speed and live 60 ticks. They do not copy octogram, steer or crater, so a shard
            // never splits again.
            shard.damage = this.damage * 0.35F;
            shard.radius = 2.5;
            shard.instance = this.instance;
            shard.mode = this.mode;
            shard.ignite = this.ignite;
            shard.entityData.set(SCALE, this.scale() * 0.55F);
            shard.entityData.set(STYLE, this.style());
            shard.setPos(this.position());
            shard.setDeltaMovement(out.scale(speed));
            shard.life = 60;
            if (!foes.isEmpty()) {
               // Foes are shared out in turn: with 3 foes, shards 0 to 7 home on foes
               // 0,1,2,0,1,2,0,1.
               shard.homing = foes.get(k % foes.size());
            }

            level.addFreshEntity(shard);
         }

         level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.PLAYERS, 2.0F, 0.7F);
         this.discard();
      } else {
         // Without a living owner the bullet vanishes and no shards are made.
         this.discard();
      }
   }

   public void handleEntityEvent(byte id) {
      // Runs on the client; the flash is drawn at the bullet's mid-height, sized 0.9 times its
      // scale.
      if (id == 61) {
         MagicBulletFlashes.add(this.position().add(0.0, this.getBbHeight() * 0.5, 0.0), 0.9F * this.scale(), this.style());
      } else {
         super.handleEntityEvent(id);
      }
   }

   protected void onHitEntity(EntityHitResult result) {
      // Only single-target shots deal damage here; area shots hurt through burst in onHit. A
      // living owner is needed to build the damage source.
      if (!(this.radius > 0.0) && this.level() instanceof ServerLevel && result.getEntity() instanceof LivingEntity target) {
         if (!(this.getOwner() instanceof LivingEntity owner)) {
            return;
         } else {
            target.hurt(MagecraftHelper.source(this.instance, owner, this, TensuraDamageTypes.MAGIC_GENERIC, this.mode), this.damage);
            if (this.ignite) {
               target.igniteForSeconds(8.0F);
            }

            // Passing the negated velocity makes knockback push the target along the bullet's
            // horizontal travel.
            target.knockback(0.3, -this.getDeltaMovement().x, -this.getDeltaMovement().z);
         }
      }
   }

   protected void onHit(HitResult result) {
      // The base call routes to onHitEntity, so direct damage lands before the flash and sounds.
      super.onHit(result);
      if (this.level() instanceof ServerLevel server) {
         Vec3 at = result.getLocation();
         // Lowers the bullet by half its height so the flash, drawn at mid-height, appears on the
         // hit point.
         this.setPos(at.subtract(0.0, this.getBbHeight() * 0.5, 0.0));
         server.broadcastEntityEvent(this, (byte)61);
         if (this.radius > 0.0) {
            this.burst(at);
         } else {
            server.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), BLUE, 0.6F), at.x, at.y, at.z, 4, 0.1, 0.1, 0.1, 0.06);
            impact(server, this.getOwner(), at, SoundEvents.GENERIC_EXPLODE.value(), 1.8F, 1.9F);
            server.playSound(null, at.x, at.y, at.z, SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 1.5F, 1.4F);
         }
      }

      this.discard();
   }

   /**
    * The crater and the scorch (radius plus one) happen only in this instance burst; the static
    * overloads never make them.
    */
   private void burst(Vec3 at) {
      if (this.level() instanceof ServerLevel server) {
         LivingEntity owner = this.getOwner() instanceof LivingEntity o ? o : null;
         burst(server, owner, this, at, this.radius, this.damage, this.instance, this.mode, this.style(), this.ignite);
         if (this.crater > 0.0) {
            AozakiBlast.crater(server, owner, at, this.crater);
         }

         if (this.ignite) {
            AozakiBlast.scorch(server, owner, at, this.radius + 1.0);
         }
      }
   }

   public static void burst(ServerLevel server, @Nullable LivingEntity owner, @Nullable Entity direct, Vec3 at, double radius, float damage, @Nullable ManasSkillInstance instance, int mode) {
      // Defaults to style 0 colours and no burning.
      burst(server, owner, direct, at, radius, damage, instance, mode, 0, false);
   }

   public static void burst(ServerLevel server, @Nullable LivingEntity owner, @Nullable Entity direct, Vec3 at, double radius, float damage, @Nullable ManasSkillInstance instance, int mode, int style, boolean burn) {
      Vector3f main = style == 1 ? HEAT : (style == 2 ? DEEP : BLUE);
      Vector3f light = style == 1 ? HOT_WHITE : WHITE;

      for (LivingEntity target : server.getEntitiesOfClass(
         LivingEntity.class,
         new AABB(at, at).inflate(radius),
         e -> !e.isSpectator() && e != owner && e.isAlive() && (owner == null || !e.isAlliedTo(owner) && !owner.isAlliedTo(e))
      )) {
         if (burn) {
            target.igniteForSeconds(8.0F);
         }

         // Damage falls off to half at the edge of the blast
         double d = Math.sqrt(target.distanceToSqr(at));
         if (!(d > radius)) {
            // Damage falls linearly from full at the centre to half at the radius: damage 20,
            // radius 4 and distance 2 give 20 × 0.75 = 15.
            float dealt = (float)(damage * (1.0 - 0.5 * d / radius));
            target.hurt(
               owner == null
                  ? server.damageSources().magic()
                  : MagecraftHelper.source(instance, owner, direct, TensuraDamageTypes.MAGIC_GENERIC, mode),
               dealt
            );
            // Pushes 0.6 horizontally away from the centre with a fixed 0.25 upward.
            Vec3 push = target.position().subtract(at).normalize().scale(0.6);
            target.push(push.x, 0.25, push.z);
         }
      }

      RandomSource random = server.random;
      // Twenty particles per block of radius, capped at 400: radius 5 gives 100.
      int n = (int)Math.min(400.0, 20.0 * radius);

      for (int k = 0; k < n; k++) {
         // With a count of 0, sendParticles uses the offsets as a velocity scaled by 0.35, so each
         // particle flies outward; vertical spread is flattened to 0.6, and every third particle
         // uses the light colour.
         Vec3 v = new Vec3(random.nextGaussian(), random.nextGaussian() * 0.6, random.nextGaussian()).normalize().scale(0.25 * radius);
         server.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), k % 3 == 0 ? light : main, 1.2F), at.x, at.y, at.z, 0, v.x, v.y, v.z, 0.35);
      }

      // A soft glow whose size grows with the radius.
      server.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), main, (float)radius * 0.9F), at.x, at.y, at.z, 3, 0.2, 0.2, 0.2, 0.0);
      impact(server, owner, at, SoundEvents.GENERIC_EXPLODE.value(), 4.0F, 1.3F);
   }

   // Plays the sound in the world and, for a distant caster, also directly to them
   private static void impact(ServerLevel server, @Nullable Entity owner, Vec3 at, SoundEvent sound, float volume, float pitch) {
      server.playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS, volume, pitch);
      if (owner instanceof ServerPlayer player) {
         // Past 6 blocks the caster also hears a private copy at max(0.35, 0.9 − d/80) × min(1,
         // volume/2): a burst at volume 4 heard 40 blocks away plays at 0.4.
         double d = Math.sqrt(player.distanceToSqr(at));
         if (d > 6.0) {
            player.playNotifySound(sound, SoundSource.PLAYERS, (float)Math.max(0.35, 0.9 - d / 80.0) * Math.min(1.0F, volume / 2.0F), pitch);
         }
      }
   }

   protected boolean canHitEntity(Entity target) {
      Entity owner = this.getOwner();
      // Adds to the base projectile rules that the owner and anything allied with it, either way
      // round, cannot be hit.
      return super.canHitEntity(target) && target != owner && (owner == null || !target.isAlliedTo(owner) && !owner.isAlliedTo(target));
   }

   /**
    * Without gravity the path stays straight apart from homing and steering.
    */
   public boolean isNoGravity() {
      return true;
   }
}
