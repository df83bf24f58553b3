/*
 * Runs a short flight that carries a living rider: the summoning code calls carry, and the server
 * tick then mounts the rider, steers, moves, strikes nearby entities and removes other projectiles
 * until end discards the dragon. The server finds the rider through the owner UUID. Clients only
 * read the synced entity id in RIDER and move the dragon by its last velocity to build the trail.
 * Nothing is written to save data, so a reloaded dragon has no owner and ends on its first server
 * tick. Player riders steer by looking; mob riders chase their target or glide down to land.
 */
package org.cyvitix.fate_tensura_addon.entity.ryouma;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.ryouma.SoaringDragonSkill;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Flying dragon that carries its summoner, strikes whatever comes within reach
 * and destroys nearby projectiles not shot by the rider.
 */
public class OryouDragonEntity extends Entity {
    /** Maximum flight time in ticks. */
    public static final int DURATION = 600;
    /** Body contact damage cooldown per target. */
    public static final int HIT_EVERY = 10;
    /**
     * Cruise speed in blocks per tick. Velocity moves a quarter of the way toward this each tick
     * rather than jumping to it.
     */
    public static final double SPEED = 1.3D;
    /** Speed while racing. */
    public static final double SPRINT = 2.4D;
    /**
     * Half-width of the cube around the dragon's position that strike searches, so the zone is 8
     * blocks across, not a sphere.
     */
    public static final double REACH = 4.0D;
    /**
     * Passed unchanged to hurt for each strike.
     */
    public static final float DAMAGE = 600.0F;

    /**
     * Network entity id of the rider, or -1 when none. Clients use it because the UUID in owner is
     * never synced.
     */
    private static final EntityDataAccessor<Integer> RIDER =
            SynchedEntityData.defineId(OryouDragonEntity.class, EntityDataSerializers.INT);

    /** Recent client-side positions, newest first. */
    public final ArrayDeque<Vec3> trail = new ArrayDeque<>();
    /**
     * Most positions kept in trail; older ones drop off the end.
     */
    public static final int TRAIL = 160;

    @Nullable
    private UUID owner;
    /**
     * Maps each struck entity's UUID to the game time when it may be hit again. Entries are
     * overwritten, not removed, and last as long as the dragon.
     */
    private final Map<UUID, Long> struck = new HashMap<>();
    /**
     * Counts every tick of the flight in which a mob rider had no live target. It is not reset,
     * and past 40 the flight ends.
     */
    private int idle;

    public OryouDragonEntity(EntityType<?> type, Level level) {
        super(type, level);
        // The dragon moves by setPos without engine collision, so the tick handles blocked paths
        // itself.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * Must run after spawning, because a null owner ends the flight on the first server tick. It
     * starts one block above the rider and rising at 0.6.
     */
    public void carry(LivingEntity ryouma) {
        this.owner = ryouma.getUUID();
        this.entityData.set(RIDER, ryouma.getId());
        this.moveTo(ryouma.getX(), ryouma.getY() + 1.0D, ryouma.getZ(), ryouma.getYRot(), 0.0F);
        this.setDeltaMovement(0.0D, 0.6D, 0.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(RIDER, -1);
    }

    @Override
    public void tick() {
        super.tick();
        Level level = this.level();
        if (!(level instanceof ServerLevel server)) {
            // Clients carry the dragon forward by its synced velocity so the trail stays smooth
            // between server updates.
            this.setPos(this.position().add(this.getDeltaMovement()));
            // 0.09 is 0.3 squared, so a point is only added after moving more than 0.3 blocks.
            if (this.trail.isEmpty() || this.trail.peekFirst().distanceToSqr(this.position()) > 0.09D) {
                this.trail.addFirst(this.position());
            }
            while (this.trail.size() > TRAIL) this.trail.removeLast();
            return;
        }

        // Flight ends when the rider is gone, time runs out or a player sneaks after takeoff.
        LivingEntity rider = this.owner != null && server.getEntity(this.owner) instanceof LivingEntity r
                && r.isAlive() ? r : null;
        // DURATION is 30 seconds. Sneaking counts only after 20 ticks, so a sneak held while
        // summoning does not cancel at once.
        if (rider == null || this.tickCount >= DURATION
                || (this.tickCount > 20 && rider instanceof Player p && p.isShiftKeyDown())) {
            this.end(server, rider);
            return;
        }
        if (rider.getVehicle() != this) {
            // The second argument forces the mount, and the check runs every tick so the rider is
            // put back if dismounted.
            rider.startRiding(this, true);
        }
        // Players steer by looking and race by sprinting; mobs steer toward their target.
        Vec3 look = rider.getLookAngle();
        // Despite its name, shift holds the sprint state; true selects SPRINT speed.
        boolean shift = rider.isSprinting();
        if (!(rider instanceof Player) && rider instanceof Mob rm) {
            LivingEntity target = rm.getTarget();
            if (target != null && target.isAlive()) {
                Vec3 toward = target.getBoundingBox().getCenter().subtract(this.position());
                // Within 3 blocks of the target it keeps its current heading and flies on through
                // instead of turning on the spot.
                look = toward.lengthSqr() < 9.0D ? this.getDeltaMovement().normalize() : toward.normalize();
                // Races when more than 12 blocks away.
                shift = toward.length() > 12.0D;
            } else {
                // No target: glide forward and down, landing after a while or once near the ground.
                Vec3 horizontal = new Vec3(this.getDeltaMovement().x, 0.0D, this.getDeltaMovement().z);
                // With almost no horizontal motion it uses the yaw instead. Adding -0.35 then
                // normalizing gives a descent of about 19 degrees.
                look = (horizontal.lengthSqr() > 0.0001D ? horizontal.normalize()
                        : Vec3.directionFromRotation(0.0F, this.getYRot()))
                        .add(0.0D, -0.35D, 0.0D).normalize();
                shift = false;
                // Example: at Y 70 with ground top at 68, 68 is above 67, so it lands.
                if (++this.idle > 40
                        || level.getHeight(Heightmap.Types.MOTION_BLOCKING,
                        this.getBlockX(), this.getBlockZ()) > this.getY() - 3.0D) {
                    this.end(server, rider);
                    return;
                }
            }
        }
        // Slow during takeoff, then cruise or race speed.
        double speed = this.tickCount < 15 ? 0.6D : (shift ? SPRINT : SPEED);
        // Takeoff: first ticks push straight up.
        Vec3 steer = this.tickCount < 15 ? new Vec3(0.0D, 1.0D, 0.0D).scale(speed) : look.scale(speed);
        // Example from rest toward cruise: speed goes 0.325, then 0.569, each tick closing a
        // quarter of the gap.
        Vec3 velocity = this.getDeltaMovement().lerp(steer, 0.25D);
        Vec3 next = this.position().add(velocity);
        // Only the single block holding the next position is tested.
        BlockPos ahead = BlockPos.containing(next);
        if (!level.getBlockState(ahead).getCollisionShape(level, ahead).isEmpty()) {
            // solid block ahead: slow down and climb over it
            velocity = new Vec3(velocity.x * 0.5D, Math.max(velocity.y, 0.6D), velocity.z * 0.5D);
        }
        this.setDeltaMovement(velocity);
        // Marks motion for sending to clients, whose prediction depends on the velocity.
        this.hasImpulse = true;
        this.setPos(this.position().add(velocity));
        if (velocity.lengthSqr() > 1.0E-4D) {
            // The constant converts radians to degrees. Subtracting 90 fits Minecraft's yaw, where
            // 0 faces +Z.
            this.setYRot((float) (Mth.atan2(velocity.z, velocity.x) * 57.2957763671875D) - 90.0F);
            this.setXRot((float) -(Mth.atan2(velocity.y, velocity.horizontalDistance()) * 57.2957763671875D));
        }

        // Runs after moving, so reach is measured from this tick's new position.
        this.strike(server, rider);

        // Trail particles and wing-flap sound.
        DustParticleOptions oryou = new DustParticleOptions(new Vector3f(0.40F, 0.02F, 0.07F), 2.0F);
        server.sendParticles(oryou, this.getX(), this.getY(), this.getZ(), 6, 1.2D, 0.8D, 1.2D, 0.0D);
        if (this.tickCount % 3 == 0) {
            server.sendParticles(ParticleTypes.CLOUD, this.getX(), this.getY(), this.getZ(),
                    2, 1.0D, 0.6D, 1.0D, 0.02D);
        }
        if (this.tickCount % 40 == 0) {
            server.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 3.0F, 0.7F);
        }
        // Destroy nearby projectiles that the rider didn't shoot.
        for (var shot : server.getEntitiesOfClass(Projectile.class,
                this.getBoundingBox().inflate(6.0D))) {
            // A projectile with no owner also differs from rider and is removed.
            if (shot.getOwner() != rider) {
                server.sendParticles(ParticleTypes.SWEEP_ATTACK, shot.getX(), shot.getY(), shot.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
                shot.discard();
            }
        }
    }

    /** Damages and knocks back entities within reach, each at most once per HIT_EVERY ticks. */
    private void strike(ServerLevel server, LivingEntity rider) {
        // Cooldowns use world game time, so they work across all targets.
        long now = server.getGameTime();
        DamageSource damage = SoaringDragonSkill.source(rider, this);
        for (LivingEntity entity : server.getEntitiesOfClass(LivingEntity.class,
                new AABB(this.position(), this.position()).inflate(REACH),
                e -> e != rider && e.isAlive() && !(e instanceof OryouEntity)
                        && !ArquebusVolley.isFriendly(rider, e))) {
            // The default of 0 lets the first contact always land.
            if (now < this.struck.getOrDefault(entity.getUUID(), 0L)) continue;
            // Example: hit at time 1000, the next hit is allowed from 1010.
            this.struck.put(entity.getUUID(), now + HIT_EVERY);
            // skip the hurt cooldown so the strike always lands
            entity.invulnerableTime = 0;
            entity.hurt(damage, DAMAGE);
            // Pushes along the line from the dragon plus its flight direction, so targets are
            // flung ahead and to the side.
            Vec3 away = entity.position().subtract(this.position()).normalize().add(
                    this.getDeltaMovement().normalize()).scale(1.2D);
            entity.push(away.x, 0.5D, away.z);
            // Makes the server send the new velocity to the struck entity's client.
            entity.hurtMarked = true;
            server.sendParticles(ParticleTypes.EXPLOSION, entity.getX(), entity.getY(0.5D),
                    entity.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /** Ends the flight: drops the rider safely and removes the dragon. */
    private void end(ServerLevel server, @Nullable LivingEntity rider) {
        // Riders get off before the dragon is discarded below.
        this.ejectPassengers();
        if (rider != null) {
            // come home gently: the rider should not take fall damage
            rider.addEffect(new MobEffectInstance(
                    MobEffects.SLOW_FALLING, 160, 0, false, false, true));
            rider.fallDistance = 0.0F;
        }
        server.sendParticles(new DustParticleOptions(new Vector3f(0.40F, 0.02F, 0.07F), 2.4F),
                this.getX(), this.getY(), this.getZ(), 60, 1.5D, 1.5D, 1.5D, 0.0D);
        server.playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 2.0F, 1.4F);
        // Receives the owner UUID, which is null when the dragon never had one.
        SoaringDragonSkill.landed(this.owner);
        this.discard();
    }

    @Nullable
    public Entity rider() {
        // Works on clients too, since it uses the synced id rather than the UUID.
        return this.level().getEntity(this.entityData.get(RIDER));
    }

    @Override
    protected void positionRider(Entity passenger, MoveFunction move) {
        // Puts the rider 2.4 blocks behind the centre, opposite the facing direction, and higher
        // for players.
        Vec3 back = Vec3.directionFromRotation(0.0F, this.getYRot()).scale(-2.4D);
        move.accept(passenger, this.getX() + back.x, this.getY() + (passenger instanceof Player ? 0.8D : 0.35D),
                this.getZ() + back.z);
    }

    @Override
    public boolean shouldRiderSit() {
        return false;
    }

    // Cannot be damaged.
    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double dist) {
        // 65536 is 256 squared, so the dragon draws up to 256 blocks away.
        return dist < 65536.0D;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
    }
}
