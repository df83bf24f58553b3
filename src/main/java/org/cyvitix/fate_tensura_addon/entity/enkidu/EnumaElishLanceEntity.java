/*
 * Runs a three-phase flight kept in the synced PHASE value on the server, while clients only
 * extrapolate the synced delta movement and record a trail. launch must run on the server first;
 * without a live caster the lance discards itself on its next server tick. Each server tick
 * re-seats the caster, advances the phase, moves by the new velocity and destroys nearby
 * projectiles not fired by an ally. The dive ends with land followed by EnumaElishSkill.impact.
 */
package org.cyvitix.fate_tensura_addon.entity.enkidu;

import java.util.ArrayDeque;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.EnumaElishSkill;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Enuma Elish, the lance carrying its caster as a rider. It climbs straight up,
 * hangs at the apex while turning toward the goal, then dives at it and sets the
 * rider down beside the impact. Travel is driven from {@link #tick()}.
 */
public class EnumaElishLanceEntity extends Entity implements GeoEntity {

    /**
     * ASCEND caps the climb in ticks and APEX is how long the lance hangs. A dive is forced to end
     * once its tick count passes MAX_DIVE.
     */
    public static final int ASCEND = 20;
    public static final int APEX = 8;
    public static final int MAX_DIVE = 80;

    public static final int CLIMBING = 0;
    public static final int STAR = 1;
    public static final int DIVING = 2;

    /**
     * SPEED is the dive's distance per tick in blocks; TURN is the share of the gap between
     * heading and goal direction closed each tick.
     */
    public static final double SPEED = 3.5;
    public static final double TURN = 0.5;

    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(
        EnumaElishLanceEntity.class, EntityDataSerializers.INT
    );
    /**
     * Caster network id, -1 until launch, which lets clients resolve the caster while the UUID
     * stays on the server.
     */
    private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.defineId(
        EnumaElishLanceEntity.class, EntityDataSerializers.INT
    );

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Nullable
    private UUID owner;
    @Nullable
    private LivingEntity target;
    private Vec3 aim = Vec3.ZERO;
    private Vec3 origin = Vec3.ZERO;
    /**
     * Server-side count of ticks in the current phase, incremented before the phase logic and
     * reset to 0 at each transition.
     */
    private int phaseTick;

    public final ArrayDeque<Vec3> trail = new ArrayDeque<>();
    public static final int TRAIL = 40;

    public EnumaElishLanceEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public void launch(LivingEntity owner, @Nullable LivingEntity target, Vec3 aim) {
        this.owner = owner.getUUID();
        this.target = target;
        this.aim = aim;
        this.origin = owner.position();
        this.entityData.set(OWNER, owner.getId());
        this.setPos(owner.getX(), owner.getY() + 1.0, owner.getZ());
        this.setDeltaMovement(0.0, 0.4, 0.0);
    }

    public int phase() {
        return this.entityData.get(PHASE);
    }

    @Nullable
    public Entity caster() {
        // Uses the synced id, so it works on clients; gives null before launch or when that entity
        // is not loaded.
        return this.level().getEntity(this.entityData.get(OWNER));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(PHASE, CLIMBING);
        builder.define(OWNER, -1);
    }

    /**
     * A target that dies or changes level mid-flight leaves the lance heading for the fixed aim
     * point.
     */
    private Vec3 goal() {
        return this.target != null && this.target.isAlive() && this.target.level() == this.level()
            ? this.target.getBoundingBox().getCenter()
            : this.aim;
    }

    @Override
    public void tick() {
        super.tick();
        // Clients move by the velocity the server marks with hasImpulse, and add a trail point
        // only after moving more than 0.2 blocks (0.04 squared).
        if (!(this.level() instanceof ServerLevel level)) {
            this.setPos(this.position().add(this.getDeltaMovement()));
            if (this.trail.isEmpty() || this.trail.peekLast().distanceToSqr(this.position()) > 0.04) {
                this.trail.addLast(this.position());
            }
            while (this.trail.size() > TRAIL) {
                this.trail.removeFirst();
            }
            return;
        }
        LivingEntity caster = this.owner != null && level.getEntity(this.owner) instanceof LivingEntity c ? c : null;
        if (caster == null || !caster.isAlive()) {
            this.ejectPassengers();
            this.discard();
            return;
        }
        if (caster.getVehicle() != this) {
            caster.startRiding(this, true);
        }
        this.phaseTick++;
        Vec3 velocity = this.getDeltaMovement();
        switch (this.phase()) {
            case CLIMBING -> {
                // Speed grows 0.08 per tick: tick 1 gives 0.48 and tick 10 gives 1.2.
                // Unobstructed, ticks 1 to 19 rise 22.8 blocks, and tick 20 switches phase and
                // replaces this speed.
                velocity = new Vec3(0.0, 0.4 + this.phaseTick * 0.08, 0.0);
                // The 2 extra blocks of headroom end the climb before the lance reaches a ceiling.
                BlockHitResult clip = level.clip(new ClipContext(
                    this.position(), this.position().add(velocity).add(0.0, 2.0, 0.0),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this
                ));
                if (this.phaseTick >= ASCEND || clip.getType() != HitResult.Type.MISS) {
                    this.entityData.set(PHASE, STAR);
                    this.phaseTick = 0;
                    // A length of 0.001 leaves the lance almost still while the stored velocity
                    // keeps a heading for the next phase to normalize.
                    velocity = this.goal().subtract(this.position()).normalize().scale(0.001);
                    level.playSound(
                        null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 4.0F, 1.6F
                    );
                    level.playSound(
                        null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 4.0F, 0.6F
                    );
                }
                level.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() - 2.0, this.getZ(), 4, 0.3, 0.6, 0.3, 0.02);
            }
            case STAR -> {
                Vec3 heading = velocity.normalize();
                Vec3 dir = this.goal().subtract(this.position()).normalize();
                // Turns in place: from (0,1,0) with the goal along (1,0,0), one tick gives
                // (0.5,0.5,0), which is a 45 degree tilt.
                velocity = heading.add(dir.subtract(heading).scale(TURN)).normalize().scale(0.001);
                if (this.phaseTick >= APEX) {
                    this.entityData.set(PHASE, DIVING);
                    this.phaseTick = 0;
                    velocity = dir.scale(SPEED);
                    level.playSound(
                        null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 4.0F, 0.6F
                    );
                }
            }
            default -> {
                Vec3 toGoal = this.goal().subtract(this.position());
                Vec3 heading = velocity.normalize();
                Vec3 dir = toGoal.normalize();
                velocity = heading.add(dir.subtract(heading).scale(TURN)).normalize().scale(SPEED);
                // Looks 1.5 steps ahead, which is 5.25 blocks.
                BlockHitResult clip = level.clip(new ClipContext(
                    this.position(), this.position().add(velocity.scale(1.5)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this
                ));
                // The 5-block radius is more than one 3.5-block step; the timeout fires on dive
                // tick 81.
                if (toGoal.length() < 5.0 || clip.getType() != HitResult.Type.MISS || this.phaseTick > MAX_DIVE) {
                    // A block hit wins over the goal, and a timeout lands at the lance's own
                    // position.
                    Vec3 at = clip.getType() != HitResult.Type.MISS
                        ? clip.getLocation()
                        : toGoal.length() < 5.0 ? this.goal() : this.position();
                    // The caster is set down before impact runs; the return skips movement and the
                    // projectile sweep.
                    this.land(caster, at, velocity);
                    EnumaElishSkill.impact(level, caster, at, this.target);
                    this.discard();
                    return;
                }
                level.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY(), this.getZ(), 6, 0.4, 0.4, 0.4, 0.05);
            }
        }
        this.setDeltaMovement(velocity);
        this.hasImpulse = true;
        // Applied after the switch, so the first dive tick already moves 3.5 blocks.
        this.setPos(this.position().add(velocity));
        // Any projectile within 4 blocks other than a BabylonWeaponProjectile or a shot by an
        // ally, including an ownerless one, is destroyed in every phase.
        for (Projectile projectile : level.getEntitiesOfClass(Projectile.class, this.getBoundingBox().inflate(4.0))) {
            if (projectile instanceof BabylonWeaponProjectile) {
                continue;
            }
            if (projectile.getOwner() instanceof LivingEntity shooter && AgeOfBabylonSkill.ally(caster, shooter)) {
                continue;
            }
            level.sendParticles(ParticleTypes.END_ROD, projectile.getX(), projectile.getY(), projectile.getZ(), 8, 0.2, 0.2, 0.2, 0.05);
            projectile.discard();
        }
    }

    /**
     * A velocity of (3, -1.5, 0) puts the spot 4 blocks toward -X from the impact before
     * EnumaElishSkill.landing adjusts it. A near-vertical dive, with horizontal speed under 0.01,
     * uses 4 blocks toward -Z instead.
     */
    private void land(LivingEntity caster, Vec3 at, Vec3 velocity) {
        this.ejectPassengers();
        Vec3 flat = new Vec3(velocity.x, 0.0, velocity.z);
        Vec3 back = flat.lengthSqr() > 0.0001 ? flat.normalize().scale(-4.0) : new Vec3(0.0, 0.0, -4.0);
        Vec3 spot = EnumaElishSkill.landing((ServerLevel) this.level(), at.add(back));
        caster.teleportTo(spot.x, spot.y, spot.z);
        caster.setDeltaMovement(Vec3.ZERO);
        caster.fallDistance = 0.0F;
        // Gives 20 ticks of being untouchable after landing.
        caster.getPersistentData().putLong(LANDED, this.level().getGameTime() + 20L);
    }

    public static final String LANDED = "fate_enuma_landed";

    /**
     * A missing key reads as 0, so only riders and recent landers qualify.
     */
    public static boolean untouchable(LivingEntity entity) {
        return entity.getVehicle() instanceof EnumaElishLanceEntity
            || entity.getPersistentData().getLong(LANDED) > entity.level().getGameTime();
    }

    @Override
    protected void positionRider(Entity passenger, MoveFunction move) {
        // A passenger 1.8 tall has its feet 0.9 below the lance.
        move.accept(passenger, this.getX(), this.getY() - passenger.getBbHeight() / 2.0F, this.getZ());
    }

    public Vec3 origin() { return this.origin; }

    /**
     * Nothing is saved, so a reloaded lance has no owner and discards itself on its first server
     * tick.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The render range is 256 blocks, as 65536 is 256 squared.
        return distance < 65536.0;
    }
}
