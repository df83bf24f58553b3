/*
 * Runs a spear projectile whose integer mode picks one of five server-side behaviours, all driven
 * from tick. Static factory methods build an instance through make, set its fields and spawn it;
 * the client only reads the synched direction, visibility, scale and gold flag to draw it. Falling
 * modes wait a set number of ticks while drawing a warning ring at the mark, then step down each
 * tick through fall, which finds a hit and hands off to burst, strikeBorder or plant. An Olympus
 * spear keeps ticking after its burst to carve the crater shell by shell. Halo spears are kept in
 * a shared static list keyed by owner and cycle through resting, striking and returning.
 */
package org.cyvitix.fate_tensura_addon.entity.morgan;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiBlast;
import org.cyvitix.fate_tensura_addon.morgan.SpiritVeins;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Rhongomyniad. One entity, five behaviours, picked by its mode.
 *
 * <p>Rise: climbs away and vanishes. Olympus: waits high above the target, following it, then drops
 * and carves a growing crater. Vein: drops, plants in the ground, hurts those nearby and closes the
 * spiritual veins around it. Halo: hovers beside the caster, darts out to pierce a foe and flies back.
 * Border: waits over an area, strikes down and stays planted for a while, keeping its chunks loaded.
 */
public class RhongomyniadSpearEntity extends Projectile implements GeoEntity {

  /**
   * Values of mode. HALO and BORDER are handled before tick's switch, and any value the switch
   * does not match discards the spear.
   */
  public static final int RISE = 0;
  public static final int OLYMPUS = 1;
  public static final int VEIN = 2;
  public static final int HALO = 3;
  public static final int BORDER = 4;

  /**
   * Default peak damage. burst and strikeBorder scale the peak down linearly with distance, to 40%
   * at the edge of the radius.
   */
  public static final float OLYMPUS_DAMAGE = 20_000f;
  /**
   * Flat damage that plant deals to every victim in its box, whatever the distance.
   */
  public static final float VEIN_DAMAGE = 600f;

  public static final float HALO_DAMAGE = 600f;

  /**
   * Default hitRadius, and the reference size for burst's effect scale k and the cap on the
   * waiting warning ring.
   */
  public static final double OLYMPUS_RADIUS = 32;

  /**
   * Default craterRadius; carve stops once its outer shell reaches this.
   */
  public static final double CRATER = 36;

  /**
   * Width of the shell carve cuts each tick, so the default 36-block crater takes about 40 ticks.
   */
  public static final double CRATER_STEP = 0.9;

  public static final double VEIN_RADIUS = 96;

  /**
   * Reach of halo targeting: pick searches a box inflated by this and foe rejects anything farther
   * than this from the caster.
   */
  public static final double HALO_RANGE = 20;

  /**
   * Most blocks a halo spear moves per tick, outward or home; the last step is shortened so it
   * lands on its goal.
   */
  public static final double HALO_SPEED = 1.8;

  public static final Vector3f CYAN = new Vector3f(0.38f, 0.92f, 1.0f);
  public static final Vector3f GOLD = new Vector3f(1.0f, 0.78f, 0.30f);
  public static final Vector3f WHITE_GOLD = new Vector3f(1.0f, 0.95f, 0.75f);

  /**
   * Every halo spear made by loose, for all owners. halo() prunes removed entries before
   * filtering, so discarded spears linger here until the next call.
   */
  private static final List<RhongomyniadSpearEntity> HALOS = new ArrayList<>();

  /**
   * Pointing direction, kept as a unit vector by point and synched so the client can orient the
   * model; the default is straight down.
   */
  private static final EntityDataAccessor<Float> DIR_X =
      SynchedEntityData.defineId(RhongomyniadSpearEntity.class, EntityDataSerializers.FLOAT);
  private static final EntityDataAccessor<Float> DIR_Y =
      SynchedEntityData.defineId(RhongomyniadSpearEntity.class, EntityDataSerializers.FLOAT);
  private static final EntityDataAccessor<Float> DIR_Z =
      SynchedEntityData.defineId(RhongomyniadSpearEntity.class, EntityDataSerializers.FLOAT);
  /**
   * False hides the spear. olympus and strike spawn it hidden, the first falling tick shows it,
   * and burst hides it again.
   */
  private static final EntityDataAccessor<Boolean> SHOWN =
      SynchedEntityData.defineId(RhongomyniadSpearEntity.class, EntityDataSerializers.BOOLEAN);
  /**
   * Set only by make; it scales the trail particle size, the aura length and how high a planted
   * spear stands.
   */
  private static final EntityDataAccessor<Float> SCALE =
      SynchedEntityData.defineId(RhongomyniadSpearEntity.class, EntityDataSerializers.FLOAT);
  /**
   * Turns on gold colours and the aura; only olympus sets it.
   */
  private static final EntityDataAccessor<Boolean> GILT =
      SynchedEntityData.defineId(RhongomyniadSpearEntity.class, EntityDataSerializers.BOOLEAN);

  private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

  private int mode;
  /**
   * Tick count from spawn at which falling starts, compared directly with tickCount.
   */
  private int wait;
  /**
   * tickCount at the moment of planting, or -1 while not yet planted; BORDER and VEIN measure
   * their planted lifetime from it.
   */
  private int planted = -1;
  /**
   * -1 until burst; after that, the index of the next crater shell, counting up by one each tick.
   */
  private int blast = -1;
  /**
   * Ground point the strike aims at: warnings ring it, and fall counts reaching its height as a
   * hit.
   */
  private Vec3 mark = Vec3.ZERO;
  private float hitDamage = OLYMPUS_DAMAGE;

  private double hitRadius = OLYMPUS_RADIUS;

  private double craterRadius = CRATER;

  /**
   * Blocks per tick for OLYMPUS only; BORDER and VEIN pass fixed speeds to fall.
   */
  private double fallSpeed = 5;
  /**
   * Target followed by strike; olympus leaves it null, so its mark stays fixed.
   */
  private UUID tracked;

  /**
   * Ticks a BORDER spear stays planted; VEIN uses a fixed 200.
   */
  private int plantLife = 200;

  /**
   * Index of this spear among the of spears made by one loose call; across turns the pair into a
   * place on the arc.
   */
  private int slot;
  private int of;
  /**
   * Halo state: 0 rests at home, 1 darts at foe, any other value flies home.
   */
  private int state;
  /**
   * Ticks left in state 0 before looking for a foe.
   */
  private int rest;
  private float strikeDamage;
  private LivingEntity foe;

  public RhongomyniadSpearEntity(EntityType<? extends RhongomyniadSpearEntity> type, Level level) {
    super(type, level);
    // Without physics or gravity, position changes only through the setPos calls in tick and its
    // helpers.
    this.noPhysics = true;
    this.setNoGravity(true);
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
    builder.define(DIR_X, 0f);
    builder.define(DIR_Y, -1f);
    builder.define(DIR_Z, 0f);
    builder.define(SHOWN, true);
    builder.define(SCALE, 1f);
    builder.define(GILT, false);
  }

  public boolean gold() {
    return this.entityData.get(GILT);
  }

  public Vec3 dir() {
    return new Vec3(this.entityData.get(DIR_X), this.entityData.get(DIR_Y), this.entityData.get(DIR_Z));
  }

  public boolean shown() {
    return this.entityData.get(SHOWN);
  }

  public float scale() {
    return this.entityData.get(SCALE);
  }

  /**
   * Ignores near-zero vectors, so the last synched direction stays rather than being overwritten
   * by a degenerate one.
   */
  private void point(Vec3 d) {
    if (d.lengthSqr() < 1e-6) return;
    d = d.normalize();
    this.entityData.set(DIR_X, (float) d.x);
    this.entityData.set(DIR_Y, (float) d.y);
    this.entityData.set(DIR_Z, (float) d.z);
  }

  /**
   * Builds the spear without spawning it, so callers can set their fields before addFreshEntity
   * and the first tick.
   */
  private static RhongomyniadSpearEntity make(ServerLevel level, LivingEntity owner, Vec3 at,
                                               int mode, float scale) {
    RhongomyniadSpearEntity s = new RhongomyniadSpearEntity(AllEntities.RHONGOMYNIAD_SPEAR.get(), level);
    s.setOwner(owner);
    s.mode = mode;
    s.setPos(at);
    s.entityData.set(SCALE, scale);
    return s;
  }

  /**
   * Spawns two gilt spears: one rising from 2.5 blocks above the caster as a show, and one hidden
   * 120 blocks above the target that does the strike. The wait grows with distance and is capped:
   * a target 400 blocks away gives 30 + 50 = 80 ticks, and anything 1360 blocks or more gives the
   * maximum of 200.
   */
  public static void olympus(ServerLevel level, LivingEntity owner, Vec3 target) {
    // show the big spear rising from the caster before the strike comes

    RhongomyniadSpearEntity up = make(level, owner, owner.position().add(0, 2.5, 0), RISE, 2.5f);
    up.point(new Vec3(0, 1, 0));
    up.entityData.set(GILT, true);

    level.addFreshEntity(up);

    // the falling spear waits longer the farther away the target is
    double dist = Math.sqrt(owner.position().distanceToSqr(target));
    RhongomyniadSpearEntity down = make(level, owner, target.add(0, 120, 0), OLYMPUS, 3.0f);
    down.mark = target;

    down.wait = 30 + (int) Math.min(170, dist / 8);

    down.entityData.set(SHOWN, false);
    down.entityData.set(GILT, true);

    down.point(new Vec3(0, -1, 0));

    // Adds a chunk ticket at the target before spawning, so the area around a distant mark stays
    // loaded while the spear waits there.
    keepLoaded(level, target);
    level.addFreshEntity(down);

    // A null player makes the sounds play for everyone nearby, the caster included.
    level.playSound(null, owner.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 2f, 0.6f);
    level.playSound(null, owner.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 2f, 0.5f);
  }

  /**
   * dive is the ticks spent waiting 90 blocks up, and life is the ticks spent planted. At 6 blocks
   * per tick the drop takes at most 15 ticks, and the fixed values give 150000 damage over 12
   * blocks and an 8-block crater.
   */
  public static void border(ServerLevel level, LivingEntity owner,
                             Vec3 at, int dive, int life) {
    keepLoaded(level, at);
    RhongomyniadSpearEntity s = make(level, owner, at.add(0, 90, 0), BORDER, 2.2f);
    s.mark = at;
    s.wait = dive;
    s.plantLife = life;
    s.hitDamage = 150_000f;
    s.hitRadius = 12;
    s.craterRadius = 8;
    s.point(new Vec3(0, -1, 0));
    level.addFreshEntity(s);
  }

  /**
   * Plain cyan rising spear with no strike, unlike the gilt one from olympus.
   */
  public static void riseFrom(ServerLevel level, LivingEntity owner, Vec3 at) {
    RhongomyniadSpearEntity up = make(level, owner, at, RISE, 1.6f);
    up.point(new Vec3(0, 1, 0));
    level.addFreshEntity(up);
  }

  /**
   * Two presets of strike. The Olympus one has 500000 damage, a 24-block radius, a 22-block
   * crater, scale 8 and starts 140 up; the other has 150000, 5, 6, scale 2.2 and starts 90 up.
   */
  public static void camelot(ServerLevel level, LivingEntity owner,
                              LivingEntity target, int dive, boolean olympus) {
    strike(level, owner, target, dive,
        olympus ? 500_000f : 150_000f,
        olympus ? 24.0 : 5.0,
        olympus ? 22.0 : 6.0,
        olympus ? 8f : 2.2f,
        olympus ? 140 : 90);
  }

  /**
   * Spawns a hidden OLYMPUS spear above a living target that follows it until the burst, falling
   * included. Large spears fall slower: the scale-8 camelot preset drops 4 per tick, so about 35
   * ticks from 140 up, while the scale-2.2 one drops 6 per tick, 15 ticks from 90.
   */
  public static void strike(ServerLevel level, LivingEntity owner,
                             LivingEntity target, int dive,
                             float damage, double radius, double crater,
                             float scale, int height) {
    RhongomyniadSpearEntity s = make(level, owner, target.position().add(0, height, 0), OLYMPUS, scale);
    s.mark = target.position();
    s.tracked = target.getUUID();
    s.wait = dive;
    s.hitDamage = damage;
    s.hitRadius = radius;
    s.craterRadius = crater;

    s.fallSpeed = scale > 4 ? 4.0 : 6.0;
    s.entityData.set(SHOWN, false);
    s.point(new Vec3(0, -1, 0));
    keepLoaded(level, s.mark);
    level.addFreshEntity(s);
  }

  /**
   * Visible cyan spear 60 blocks up that waits 10 ticks, then falls 3 per tick, so it takes up to
   * 20 ticks to reach the mark.
   */
  public static void vein(ServerLevel level, LivingEntity owner, Vec3 target) {
    RhongomyniadSpearEntity s = make(level, owner, target.add(0, 60, 0), VEIN, 1.6f);
    s.mark = target;
    s.wait = 10;
    s.point(new Vec3(0, -1, 0));
    level.addFreshEntity(s);

    level.playSound(null, owner.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 1.5f, 0.9f);
  }

  /**
   * Sends particles to each player within 512 blocks with the long-distance flag set, so they show
   * beyond the normal particle range; players farther away get nothing.
   */
  public static void fx(ServerLevel level, ParticleOptions options,
                         double x, double y, double z, int count,
                         double dx, double dy, double dz, double speed) {
    for (ServerPlayer p : level.players()) {
      if (p.distanceToSqr(x, y, z) < 512 * 512) {
        level.sendParticles(p, options, true, x, y, z, count, dx, dy, dz, speed);
      }
    }
  }

  private static final TagKey<EntityType<?>>
      TENSURA_HOSTILE = TagKey.create(Registries.ENTITY_TYPE,
          ResourceLocation.fromNamespaceAndPath("tensura", "hostile_monster"));

  /**
   * Drops removed spears from the shared list first, then returns those whose owner is this same
   * caster object.
   */
  public static List<RhongomyniadSpearEntity> halo(LivingEntity caster) {
    HALOS.removeIf(Entity::isRemoved);
    List<RhongomyniadSpearEntity> out = new ArrayList<>();
    for (RhongomyniadSpearEntity s : HALOS) {
      if (s.getOwner() == caster) out.add(s);
    }
    return out;
  }

  /**
   * Replaces the caster's halo with count new spears. Their first rest is staggered by 4 ticks per
   * slot, so slot 0 looks for a foe at tick 20 and slot 2 at tick 28.
   */
  public static void loose(ServerLevel level, LivingEntity caster, int count, float damage) {
    halo(caster).forEach(Entity::discard);
    for (int i = 0; i < count; i++) {
      RhongomyniadSpearEntity s = make(level, caster, caster.position(), HALO, 0.32f);
      s.slot = i;
      s.of = count;
      s.strikeDamage = damage;
      s.rest = 20 + i * 4;
      s.setPos(s.home(caster));
      s.point(new Vec3(0, 1, 0));
      level.addFreshEntity(s);
      HALOS.add(s);
    }
  }

  /**
   * Gives each of the caster's halo spears a cyan puff and discards it; the list entries go on the
   * next halo call.
   */
  public static void dismiss(ServerLevel level, LivingEntity caster) {
    for (RhongomyniadSpearEntity s : halo(caster)) {
      fx(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), CYAN, 0.5f),
          s.getX(), s.getY(), s.getZ(), 8, 0.2, 0.6, 0.2, 0.02);
      s.discard();
    }
  }

  /**
   * Maps slot evenly onto -1..1: with five spears, slots 0, 2 and 4 give -1, 0 and 1; a lone spear
   * sits at 0.
   */
  private double across() {
    return of <= 1 ? 0 : ((double) slot / (of - 1)) * 2 - 1;
  }

  /**
   * Places the spear on an arc within 75° either side of the body's yaw. The vector (sin yaw, −cos
   * yaw) is opposite the usual look vector, so the arc lies behind the caster. Edge spears sit
   * farther out (1.4 against 0.9) and lower (1.7 against 2.6 up) than the centre one, plus a bob
   * of up to 0.08 whose phase differs by slot.
   */
  private Vec3 home(LivingEntity caster) {
    double t = across();

    double yaw = Math.toRadians(caster.yBodyRot) + t * Math.toRadians(75);
    Vec3 out = new Vec3(Math.sin(yaw), 0, -Math.cos(yaw));

    double bob = Math.sin((this.tickCount + slot * 7) * 0.08) * 0.08;
    return caster.position().add(out.scale(0.9 + 0.5 * Math.abs(t))).add(0, 1.7 + 0.9 * (1 - t * t) + bob, 0);
  }

  /**
   * Gives a direction for point rather than a position: mostly up, leaning 0.35 outward along the
   * spear's arc angle.
   */
  private Vec3 restPoint(LivingEntity caster) {
    double yaw = Math.toRadians(caster.yBodyRot) + across() * Math.toRadians(75);
    return new Vec3(Math.sin(yaw) * 0.35, 1.0, -Math.cos(yaw) * 0.35);
  }

  /**
   * Excludes the caster, the dead, anything out of range or out of sight, creative and spectator
   * players, and the caster's own thoughtforms. The rest count as foes only if hostile by type or
   * tag (tamed animals excepted from the tag), or tied to the caster by targeting or recent
   * hurting.
   */
  private boolean foe(LivingEntity caster, LivingEntity e) {
    if (e == caster || !e.isAlive()) return false;
    if (e.distanceToSqr(caster) > HALO_RANGE * HALO_RANGE) return false;
    if (e instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
    if (e instanceof ThoughtformEntity f && caster.getUUID().equals(f.getOwnerUUID())) return false;
    if (!caster.hasLineOfSight(e)) return false;
    boolean tame = e instanceof TamableAnimal t && t.isTame();
    return e instanceof Enemy
        || (!tame && e.getType().is(TENSURA_HOSTILE))
        || (caster instanceof Mob cm && cm.getTarget() == e)
        || caster.getLastHurtByMob() == e || caster.getLastHurtMob() == e
        || (e instanceof Mob m && m.getTarget() == caster);
  }

  /**
   * Returns the matching entity nearest the caster, or null when none passes foe.
   */
  private LivingEntity pick(LivingEntity caster) {
    LivingEntity best = null;
    double bestD = Double.MAX_VALUE;
    for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, caster.getBoundingBox().inflate(HALO_RANGE),
        e -> foe(caster, e))) {
      double d = e.distanceToSqr(caster) + slot * 7 % 5;
      if (d < bestD) { bestD = d; best = e; }
    }
    return best;
  }

  private void haloTick(ServerLevel level, LivingEntity caster) {
    Vec3 pos = position();
    switch (state) {
      // Rests at home, re-anchored every tick so it moves with the caster, with a faint mote every
      // 8 ticks.
      case 0 -> {
        this.setPos(home(caster));
        this.point(restPoint(caster));
        if (this.tickCount % 8 == 0) {
          fx(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), CYAN, 0.25f),
              getX(), getY() - 0.6, getZ(), 1, 0.05, 0.1, 0.05, 0);
        }
        // On finding no foe it tries again every 6 ticks instead of waiting a full rest.
        if (--rest <= 0) {
          foe = pick(caster);
          if (foe != null) {
            state = 1;
            level.playSound(null, blockPosition(), SoundEvents.TRIDENT_RIPTIDE_1.value(),
                SoundSource.PLAYERS, 0.7f, 1.4f);
          } else {
            rest = 6;
          }
        }
      }
      case 1 -> {
        // Gives up and heads home if the foe dies, changes level or drops out of the caster's
        // sight.
        if (foe == null || !foe.isAlive() || foe.level() != level
            || !caster.hasLineOfSight(foe)) { state = 2; return; }
        Vec3 to = foe.getBoundingBox().getCenter().subtract(pos);
        this.point(to);
        // Hits within 1.5 blocks of the foe's centre. Clearing invulnerableTime lets several
        // spears land in quick succession, and the 30-tick rest only counts down once the spear is
        // home again.
        if (to.length() < 1.5) {
          foe.invulnerableTime = 0;
          foe.hurt(damageSources().indirectMagic(this, caster), strikeDamage);
          fx(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), CYAN, 0.6f),
              foe.getX(), foe.getY(0.5), foe.getZ(), 14, 0.3, 0.4, 0.3, 0.08);
          level.playSound(null, foe.blockPosition(), SoundEvents.TRIDENT_HIT, SoundSource.PLAYERS, 1f, 0.8f);
          state = 2;
          rest = 30;
        } else {
          this.setPos(pos.add(to.normalize().scale(Math.min(HALO_SPEED, to.length()))));
        }
      }
      // Flies home with its tip pointed away from home and tilted up. It switches to rest within
      // 0.5 blocks but still takes that last step this tick.
      default -> {
        Vec3 to = home(caster).subtract(pos);
        this.point(to.scale(-1).add(0, 3, 0));
        if (to.length() < 0.5) state = 0;
        this.setPos(pos.add(to.normalize().scale(Math.min(HALO_SPEED, to.length()))));
      }
    }
  }

  /**
   * Adds a portal-type region ticket of level 4 on the chunk holding the point; callers add it
   * again every 20 or 40 ticks to keep the chunks loaded.
   */
  private static void keepLoaded(ServerLevel level, Vec3 at) {
    BlockPos p = BlockPos.containing(at);
    level.getChunkSource().addRegionTicket(TicketType.PORTAL, new ChunkPos(p), 4, p);
  }

  @Override
  public void tick() {
    super.tick();
    // All behaviour is server-side; on the client only the base tick and the synched data act.
    if (!(this.level() instanceof ServerLevel level)) return;

    // Owner is null if it is not a living entity or not loaded, and fall and plant then skip it.
    LivingEntity owner = this.getOwner() instanceof LivingEntity o ? o : null;
    if (mode == HALO) {
      // A halo spear cannot outlive or leave its caster; it goes at once.
      if (owner == null || !owner.isAlive() || owner.level() != level) { this.discard(); return; }
      haloTick(level, owner);
      return;
    }
    // BORDER skips the 900-tick cap below, so it lives through its wait, fall and whole plantLife
    // however long those are.
    if (mode == BORDER) {
      if (planted >= 0) {
        if (this.tickCount % 10 == 0) {
          fx(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), CYAN, 0.5f),
              this.getX(), this.getY() + 2, this.getZ(), 8, 0.6, 3.0, 0.6, 0.02);
        }
        if (this.tickCount % 40 == 0) keepLoaded(level, mark);
        if (this.tickCount - planted > plantLife) this.discard();
      } else {
        if (this.tickCount >= wait) {
          fall(level, owner, 6.0);
        } else if (this.tickCount % 4 == 0) {
          warn(level, 8.0);
        }
      }
      return;
    }
    // Hard cap of 900 ticks for RISE, OLYMPUS and VEIN, planted or not.
    if (this.tickCount > 900) { this.discard(); return; }

    switch (mode) {
      case RISE -> {
        // Accelerating climb: 2.5 blocks plus a quarter-block more on each later tick, discarded
        // after tick 30.
        this.setPos(this.position().add(0, 2.5 + this.tickCount * 0.25, 0));
        trail(level);
        if (gold()) aura(level);
        if (this.tickCount > 30) this.discard();
      }
      case OLYMPUS -> {
        // follow the target while the spear is still waiting above, so a wandering
        // target does not walk out from under the strike

        if (tracked != null && blast < 0 && level.getEntity(tracked) instanceof LivingEntity t && t.isAlive()) {
          mark = t.position();
          this.setPos(mark.x, this.getY(), mark.z);
        }

        // The ticket follows the moving mark.
        if (this.tickCount % 20 == 0) keepLoaded(level, mark);
        // After the burst every tick goes to carve, and the spear never falls again.
        if (blast >= 0) { carve(level, owner); return; }
        if (this.tickCount < wait) {
          if (this.tickCount % 6 == 0) {
            // The ring is capped at the full Olympus radius; the camelot Olympus preset draws it
            // at 24 blocks.
            warn(level, Math.min(hitRadius, OLYMPUS_RADIUS));
          }
          if (this.tickCount % 3 == 0) {
            fx(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), WHITE_GOLD, 2.5f),
                this.getX(), this.getY(), this.getZ(), 3, 0.4, 0.4, 0.4, 0);
          }
          return;
        }
        if (gold()) aura(level);
        // Shows the spear and sounds the thunder once, on the first falling tick.
        if (!shown()) {
          this.entityData.set(SHOWN, true);
          level.playSound(null, BlockPos.containing(mark), SoundEvents.TRIDENT_THUNDER.value(),
              SoundSource.PLAYERS, 4f, 0.5f);
        }
        fall(level, owner, fallSpeed);
      }
      case VEIN -> {
        if (planted >= 0) {
          if (this.tickCount % 10 == 0) {
            fx(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), CYAN, 0.4f),
                this.getX(), this.getY() + 1, this.getZ(), 6, 0.6, 1.5, 0.6, 0.02);
          }
          // A planted vein spear stays 200 ticks and only gives off particles.
          if (this.tickCount - planted > 200) this.discard();
          return;
        }
        if (this.tickCount < wait) {
          if (this.tickCount % 4 == 0) warn(level, 6.0);
          return;
        }
        fall(level, owner, 3.0);
      }
      default -> this.discard();
    }
  }

  /**
   * Moves down by speed, checking three hit cases in order: reaching the mark's height, any live
   * entity other than the owner in the swept box widened by 1.5, then a block collider on the
   * path. The impact point is the mark, that entity's position or the block hit point, and without
   * a hit the spear just takes the step.
   */
  private void fall(ServerLevel level, LivingEntity owner, double speed) {
    Vec3 pos = position();
    Vec3 next = pos.add(0, -speed, 0);
    trail(level);
    boolean hit = next.y <= mark.y;
    Vec3 at = new Vec3(mark.x, mark.y, mark.z);
    if (!hit) {
      for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
          new AABB(pos, next).inflate(1.5), e -> e != owner && e.isAlive())) {
        hit = true;
        at = e.position();
        break;
      }
    }
    if (!hit) {
      BlockHitResult clip = level.clip(new ClipContext(pos, next,
          ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
      if (clip.getType() != HitResult.Type.MISS) {
        hit = true;
        at = clip.getLocation();
      }
    }
    if (!hit) {
      this.setPos(next);
      this.setDeltaMovement(0, -speed, 0);
      return;
    }
    // RISE and HALO never call fall, so everything other than OLYMPUS and BORDER here is VEIN.
    if (mode == OLYMPUS) burst(level, owner, at);
    else if (mode == BORDER) strikeBorder(level, owner, at);
    else plant(level, owner, at);
  }

  /**
   * The box query is trimmed to a true sphere by the distance check. Damage falls off linearly:
   * with the defaults, a victim 16 blocks out takes 20000 × (1 − 0.3) = 14000.
   */
  private void burst(ServerLevel level, LivingEntity owner, Vec3 at) {
    for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
        new AABB(at, at).inflate(hitRadius), e -> victim(owner, e))) {
      double d = Math.sqrt(e.distanceToSqr(at));
      if (d > hitRadius) continue;
      e.invulnerableTime = 0;
      e.hurt(damageSources().indirectMagic(this, owner), (float) (hitDamage * (1 - 0.6 * d / hitRadius)));
    }
    Vector3f main = gold() ? GOLD : CYAN;
    Vector3f pale = gold() ? WHITE_GOLD : new Vector3f(0.85f, 0.97f, 1.0f);
    // the burst scales with the strike radius, relative to the full Olympus radius
    double k = hitRadius / OLYMPUS_RADIUS;
    // k scales the effects: a 24-block strike gives k = 0.75 and 60 + 255 = 315 main motes.
    fx(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), main, 2.0f),
        at.x, at.y + 2, at.z, (int) (60 + 340 * k), 12 * k, 6 * k, 12 * k, 0.6);
    fx(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), pale, 3.0f),
        at.x, at.y + 10 * k, at.z, (int) (30 + 130 * k), 2.5, 20 * k, 2.5, 0.2);
    // Draws only the rings that fit the strike: a 5-block strike gets the 6-block ring alone, the
    // default 32 gets all three.
    for (double r : new double[]{6, 14, OLYMPUS_RADIUS - 8}) {
      if (r <= hitRadius + 2) ring(level, at.add(0, 0.5, 0), r, pale, 1.2f);
    }
    level.playSound(null, BlockPos.containing(at), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 12f, 0.3f);
    level.playSound(null, BlockPos.containing(at), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 12f, 0.5f);
    level.playSound(null, BlockPos.containing(at), SoundEvents.WITHER_DEATH, SoundSource.PLAYERS, 6f, 0.6f);
    // Re-centres the crater on the actual impact, starts carving from shell 0 next tick and hides
    // the spear during the carve.
    mark = at;
    blast = 0;
    this.entityData.set(SHOWN, false);
    this.setDeltaMovement(Vec3.ZERO);
  }

  /**
   * Cuts one shell a tick from blast × 0.9 to 0.9 further, capped at craterRadius, and tells the
   * shell call when this is the last shell.
   */
  private void carve(ServerLevel level, LivingEntity owner) {
    double inner = blast * CRATER_STEP;
    double outer = Math.min(craterRadius, inner + CRATER_STEP);
    AozakiBlast.shell(level, owner, mark, inner, outer, outer >= craterRadius);
    // Rings and dust every third shell, a boom every tenth.
    if (blast % 3 == 0) {
      ring(level, mark.add(0, 1, 0), outer, gold() ? GOLD : CYAN, 1.4f);
      fx(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), gold() ? GOLD : CYAN, 1.6f),
          mark.x, mark.y + 2, mark.z, 40, outer * 0.6, 4, outer * 0.6, 0.3);
    }
    if (blast % 10 == 0)
      level.playSound(null, BlockPos.containing(mark), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 8f, 0.5f);
    blast++;
    if (outer >= craterRadius) this.discard();
  }

  private static void ring(ServerLevel level, Vec3 c, double r, Vector3f colour, float size) {
    // At least 24 points, otherwise 5 per block of radius: a 14-block ring gets 70.
    int n = (int) Math.max(24, r * 5);
    for (int k = 0; k < n; k++) {
      double a = Math.PI * 2 * k / n;
      fx(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), colour, size),
          c.x + Math.cos(a) * r, c.y, c.z + Math.sin(a) * r, 1, 0, 0.1, 0, 0.01);
    }
  }

  /**
   * Deals the same falloff damage as burst, then blows the whole crater in one call rather than
   * shell by shell.
   */
  private void strikeBorder(ServerLevel level, LivingEntity owner, Vec3 at) {
    for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
        new AABB(at, at).inflate(hitRadius), e -> victim(owner, e))) {
      double d = Math.sqrt(e.distanceToSqr(at));
      if (d > hitRadius) continue;
      e.invulnerableTime = 0;
      e.hurt(damageSources().indirectMagic(this, owner), (float) (hitDamage * (1 - 0.6 * d / hitRadius)));
    }
    // blow a crater at the impact
    AozakiBlast.crater(level, owner, at, craterRadius);
    fx(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), CYAN, 1.6f),
        at.x, at.y + 2, at.z, 160, 5, 3, 5, 0.4);
    ring(level, at.add(0, 0.5, 0), 6, new Vector3f(0.85f, 0.97f, 1.0f), 1.2f);
    level.playSound(null, BlockPos.containing(at), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 8f, 0.5f);
    level.playSound(null, BlockPos.containing(at), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 6f, 0.6f);
    // stand the haft in the crater, above the higher of the crater floor and the surface

    Vec3 floor = at.add(0, -craterRadius * 0.8, 0);
    int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
        (int) Math.floor(at.x), (int) Math.floor(at.z));
    // Stands the spear at the higher of the crater floor (0.8 × 8 = 6.4 below the impact by
    // default) and the ground heightmap top, plus 3 × 2.2 × 0.6 = 3.96 blocks at the default
    // scale.
    this.setPos(at.x, Math.max(floor.y, ground) + 3.0 * scale() * 0.6, at.z);
    this.setDeltaMovement(Vec3.ZERO);
    // From here tick takes the planted branch and counts plantLife.
    planted = this.tickCount;
  }

  /**
   * Stands the spear 2.88 blocks above the impact at scale 1.6. Damage reaches a cube 5 blocks out
   * each way, corners included, not a sphere. The veins close only while the owner is loaded.
   */
  private void plant(ServerLevel level, LivingEntity owner, Vec3 at) {
    // stand the haft upright in the ground

    this.setPos(at.add(0, 3.0 * scale() * 0.6, 0));
    this.setDeltaMovement(Vec3.ZERO);
    planted = this.tickCount;
    for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
        new AABB(at, at).inflate(5), e -> victim(owner, e))) {
      e.invulnerableTime = 0;
      e.hurt(damageSources().indirectMagic(this, owner), VEIN_DAMAGE);
    }
    fx(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), CYAN, 1.0f),
        at.x, at.y + 0.5, at.z, 140, 6.0, 0.3, 6.0, 0.3);
    level.playSound(null, BlockPos.containing(at), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 3f, 0.4f);
    level.playSound(null, BlockPos.containing(at), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 3f, 0.5f);
    if (owner != null) SpiritVeins.close(level, owner, at, VEIN_RADIUS);
  }

  /**
   * Unlike foe, no hostility check: everything living except the owner and creative or spectator
   * players is hit, tamed animals included.
   */
  private static boolean victim(LivingEntity owner, LivingEntity e) {
    if (e == owner || !e.isAlive()) return false;
    return !(e instanceof Player p && (p.isCreative() || p.isSpectator()));
  }

  /**
   * Fourteen motes run along a length of 6 × scale centred on the spear, in two turns whose radius
   * narrows from 2.6 at the bottom to 1.2 at the top. The spiral turns 0.6 radians per tick, and
   * every third mote is white-gold.
   */
  private void aura(ServerLevel level) {
    // a spiral of motes turning round the whole haft

    double len = 6 * scale();

    for (int k = 0; k < 14; k++) {
      double t = k / 13.0;
      double a = this.tickCount * 0.6 + t * Math.PI * 4;
      double r = 1.2 + 1.4 * (1 - t);

      fx(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(),
              k % 3 == 0 ? WHITE_GOLD : GOLD, 1.3f),

          this.getX() + Math.cos(a) * r, this.getY() + (t - 0.5) * len,
          this.getZ() + Math.sin(a) * r, 1, 0, 0, 0, 0);
    }

    fx(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), WHITE_GOLD, 2.0f),
        this.getX(), this.getY() + len * 0.5, this.getZ(), 6, 0.6, 3.0, 0.6, 0.02);
  }

  private void trail(ServerLevel level) {
    // Mote size follows the scale, so a scale-3 spear leaves 1.8-sized motes.
    fx(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(),
        gold() ? GOLD : CYAN, 0.6f * scale()), getX(), getY(), getZ(), 6, 0.3, 1.5, 0.3, 0.01);
  }

  /**
   * Ring at the mark with at least 36 points, 3 per block of radius (96 for 32), turning 0.02
   * radians per tick.
   */
  private void warn(ServerLevel level, double r) {
    int n = (int) Math.max(36, r * 3);
    for (int k = 0; k < n; k++) {
      double a = Math.PI * 2 * k / n + this.tickCount * 0.02;
      fx(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), gold() ? GOLD : CYAN, 0.7f),
          mark.x + Math.cos(a) * r, mark.y + 0.3, mark.z + Math.sin(a) * r, 1, 0, 0.05, 0, 0);
    }
  }

  @Override
  protected void readAdditionalSaveData(CompoundTag tag) {
  }

  @Override
  protected void addAdditionalSaveData(CompoundTag tag) {
  }

  @Override
  public boolean shouldRenderAtSqrDistance(double distance) {
    // Renders within 256 blocks.
    return distance < 256.0 * 256.0;
  }

  /**
   * No controllers are registered, so GeckoLib plays no animations for this entity.
   */
  @Override
  public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
  }

  @Override
  public AnimatableInstanceCache getAnimatableInstanceCache() {
    return this.cache;
  }
}
