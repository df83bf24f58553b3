/*
 * A flying mount that only its owner can board. The owner is forced onto it when it is summoned.
 * Whichever side controls it turns the rider's look and strafe input into capped, damped motion,
 * and other sides glide toward the position updates they receive. The server discards it after it
 * has sat empty for a short time. The owner is kept both in a synced field, so interact can check
 * it on either side, and in save data.
 */
package org.cyvitix.fate_tensura_addon.entity.arquebus;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.jetbrains.annotations.Nullable;

public class ArquebusMountEntity extends Entity {

    private static final double MAX_SPEED = 1.1;
    private static final double ACCELERATION = 0.12;
    private static final int UNRIDDEN_DESPAWN_TICKS = 40;
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
            SynchedEntityData.defineId(ArquebusMountEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    @Nullable
    private UUID ownerId;
    private int unriddenTicks;

    private int lerpSteps;
    private double lerpX;
    private double lerpY;
    private double lerpZ;
    private double lerpYRot;
    private double lerpXRot;

    public ArquebusMountEntity(EntityType<?> type, Level level) {
        super((EntityType<?>) type, level);
        this.setNoGravity(true);
    }

    public static ArquebusMountEntity summon(Level level, Player owner) {
        ArquebusMountEntity mount = new ArquebusMountEntity(AllEntities.ARQUEBUS_MOUNT.get(), level);
        mount.ownerId = owner.getUUID();
        // Mirrors the owner into synced data so that isOwnedBy works on the client too.
        mount.entityData.set(DATA_OWNER, Optional.of(mount.ownerId));
        mount.moveTo(owner.getX(), owner.getY() + 0.2, owner.getZ(), owner.getYRot(), 0.0F);
        level.addFreshEntity(mount);
        // Forced riding, so the owner boards right away.
        owner.startRiding(mount, true);
        return mount;
    }

    public boolean isOwnedBy(Entity entity) {
        return entity.getUUID().equals(this.entityData.get(DATA_OWNER).orElse(null));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_OWNER, Optional.empty());
    }

    @Override
    public void tick() {
        super.tick();
        this.tickLerp();

        if (!this.level().isClientSide) {
            if (this.getPassengers().isEmpty()) {
                // Discarded on the 41st empty tick in a row; any rider resets the count.
                if (++this.unriddenTicks > UNRIDDEN_DESPAWN_TICKS) {
                    this.discard();
                }
            } else {
                this.unriddenTicks = 0;
            }
        }

        LivingEntity pilot = this.getControllingPassenger();
        // Only the side that controls the mount moves it; the other sides rely on lerpTo.
        if (this.isControlledByLocalInstance()) {
            Vec3 motion = this.getDeltaMovement();
            if (pilot != null) {
                Vec3 look = pilot.getLookAngle();
                // Horizontal perpendicular to the look; looking along +z gives (-1, 0, 0). The
                // full look vector is used for forward, so pitching up climbs.
                Vec3 right = new Vec3(-look.z, 0.0, look.x).normalize();
                Vec3 wish = look.scale(pilot.zza).add(right.scale(-pilot.xxa));
                // Caps diagonal input at unit length, so forward plus strafe is no faster than
                // forward alone.
                if (wish.lengthSqr() > 1.0) {
                    wish = wish.normalize();
                }
                // With steady input, speed settles where v = (v + 0.12) * 0.92, about 1.38, so
                // MAX_SPEED's cap of 1.1 is what limits it.
                motion = motion.add(wish.scale(ACCELERATION)).scale(0.92);
                if (motion.length() > MAX_SPEED) {
                    motion = motion.normalize().scale(MAX_SPEED);
                }
                this.setYRot(pilot.getYRot());
                this.setXRot(pilot.getXRot() * 0.5F);
            } else {
                // With no pilot, the mount slows to 80% of its speed each tick.
                motion = motion.scale(0.8);
            }
            this.setDeltaMovement(motion);
            this.move(MoverType.SELF, motion);
        }
        if (pilot != null) {
            // Clears the rider's fall distance every tick, so landing after flight does no fall
            // damage.
            pilot.resetFallDistance();
        }

        // About one tick in three, while moving faster than roughly 0.22 blocks per tick, a flame
        // appears 1.2 blocks behind the facing direction.
        if (this.level().isClientSide && this.getDeltaMovement().lengthSqr() > 0.05 && this.random.nextInt(3) == 0) {
            Vec3 back = Vec3.directionFromRotation(this.getXRot(), this.getYRot()).scale(-1.2);
            this.level().addParticle(ParticleTypes.FLAME,
                    this.getX() + back.x, this.getY() + 0.5 + back.y, this.getZ() + back.z, 0.0, 0.01, 0.0);
        }
    }

    @Nullable
    public LivingEntity getControllingPassenger() {
        // Only a player counts as the pilot; other passengers get no control.
        return this.getFirstPassenger() instanceof Player player ? player : null;
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Holds a single passenger.
        return this.getPassengers().isEmpty();
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        moveFunction.accept(passenger, this.getX(), this.getY() + 0.42, this.getZ());
    }

    @Override
    public boolean shouldRiderSit() {
        return false;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // Only the owner can board, and only while the mount is empty; the server does the
        // boarding and both sides report success.
        if (this.isOwnedBy(player) && !this.isVehicle()) {
            if (!this.level().isClientSide) {
                player.startRiding(this);
            }
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }
        return InteractionResult.PASS;
    }

    @Override
    public boolean isPickable() {
        // Must stay pickable for interact to be reachable.
        return !this.isRemoved();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        this.lerpX = x;
        this.lerpY = y;
        this.lerpZ = z;
        this.lerpYRot = yRot;
        this.lerpXRot = xRot;
        // Always glides over 3 ticks, whatever step count it is given.
        this.lerpSteps = 3;
    }

    private void tickLerp() {
        // When locally controlled, pending glide steps are dropped and the packet position base is
        // set to where the mount actually is.
        if (this.isControlledByLocalInstance()) {
            this.lerpSteps = 0;
            this.syncPacketPositionCodec(this.getX(), this.getY(), this.getZ());
        }
        if (this.lerpSteps > 0) {
            this.lerpPositionAndRotationStep(this.lerpSteps, this.lerpX, this.lerpY, this.lerpZ,
                    this.lerpYRot, this.lerpXRot);
            this.lerpSteps--;
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            this.ownerId = tag.getUUID("Owner");
            this.entityData.set(DATA_OWNER, Optional.of(this.ownerId));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.ownerId != null) {
            tag.putUUID("Owner", this.ownerId);
        }
    }
}
