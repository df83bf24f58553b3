package org.cyvitix.fate_tensura_addon.entity;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.jetbrains.annotations.Nullable;

/**
 * A burning skeleton gripping a victim. It doesn't walk: it rises out of the ground
 * beside the victim, then holds its pose and turns to face the victim.
 */
public class BurningSkeletonEntity extends Entity {
    /** Ticks taken to rise out of the ground. */
    public static final int RISE_TICKS = 8;

    /** Depth below the victim's feet once risen. */
    private static final double BURIED_DEPTH = 1.2D;

    /** Extra depth at spawn, covered during the rise. */
    private static final double RISE_DISTANCE = 1.2D;

    /** The victim this skeleton grips. */
    @Nullable
    private UUID victimId;

    /**
     * Counts down once per server tick. It stays 0 unless set by spawn, so such an entity is
     * discarded on its first server tick.
     */
    private int lifetime;

    /** Bearing on the ring, set once at spawn. */
    private float side;

    public BurningSkeletonEntity(EntityType<?> type, Level level) {
        super(type, level);
        noPhysics = true;
        setNoGravity(true);
    }

    public static void spawn(ServerLevel level, LivingEntity victim, int lifetime) {
        BurningSkeletonEntity skeleton = new BurningSkeletonEntity(
                AllEntities.BURNING_SKELETON.get(), level);
        skeleton.victimId = victim.getUUID();
        skeleton.lifetime = lifetime;
        // A random bearing from 0 to 360 degrees, fixed for this skeleton's life.
        skeleton.side = level.random.nextFloat() * 360f;
        // Age 0 puts it at its full spawn depth: 1.2 + 1.2 = 2.4 blocks below the victim's feet.
        skeleton.moveTo(skeleton.anchor(victim, 0));
        level.addFreshEntity(skeleton);
        level.sendParticles(ParticleTypes.LAVA,
                victim.getX(), victim.getY(), victim.getZ(), 6, 0.3D, 0.1D, 0.3D, 0.0D);
    }

    public boolean isGripping(LivingEntity entity) {
        // A null victimId never matches.
        return entity.getUUID().equals(victimId);
    }

    private Vec3 anchor(LivingEntity victim, int age) {
        // A horizontal unit vector at bearing side, scaled to just outside the victim's hitbox. A
        // victim of width 0.6 gives a radius of 0.3 + 0.35 = 0.65.
        Vec3 offset = Vec3.directionFromRotation(0f, side)
                .scale(victim.getBbWidth() * 0.5D + 0.35D);
        // Rise from below grade to standing depth; hold there once risen.
        double rise = Math.min(1D, age / (double) RISE_TICKS);
        // At age 4, rise is 0.5, so the y offset is -1.2 - 0.6 = -1.8. From age 8 on, it stays at
        // -1.2.
        return victim.position()
                .add(offset.x, -BURIED_DEPTH - RISE_DISTANCE * (1D - rise), offset.z);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();

        // The client only adds flame particles. Position and rotation come from the server.
        if (level().isClientSide) {
            if (random.nextInt(3) == 0) {
                level().addParticle(ParticleTypes.FLAME,
                        getX() + (random.nextDouble() - 0.5D) * 0.6D,
                        getY() + 1.3D + random.nextDouble() * 0.6D,
                        getZ() + (random.nextDouble() - 0.5D) * 0.6D,
                        0.0D, 0.03D, 0.0D);
            }
            return;
        }

        // Keyed by id, re-resolved every tick.
        Entity entity = victimId != null && level() instanceof ServerLevel sl
                ? sl.getEntity(victimId) : null;
        LivingEntity victim = entity instanceof LivingEntity living ? living : null;
        // The pre-decrement means a lifetime of N discards on the Nth server tick. It is skipped
        // by short-circuit once the victim is gone, since the skeleton is discarded anyway.
        if (victim == null || !victim.isAlive() || --lifetime <= 0) {
            discard();
            return;
        }

        // The entity's own age drives the rise, so it keeps tracking the victim's position while
        // rising.
        Vec3 at = anchor(victim, tickCount);
        setPos(at.x, at.y, at.z);

        // Turn to face the victim; only the yaw is set.
        Vec3 look = victim.position().subtract(position());
        setYRot((float) (Mth.atan2(look.z, look.x) * Mth.RAD_TO_DEG) - 90.0F);
    }

    @Override
    public boolean displayFireAnimation() {
        // Flame over the whole body regardless of fire ticks.
        return true;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
