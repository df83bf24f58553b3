// Stand-in for Minecraft's Projectile: an entity with an owner that is shot with a velocity and reacts to hits.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps the owner as a UUID plus a cached entity, aims the motion through shoot, and routes each
 * hit to the entity or block handler.
 */
public abstract class Projectile extends Entity implements TraceableEntity {
    private UUID ownerUUID;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        this.ownerUUID = owner == null ? null : owner.getUUID();
        this.cachedOwner = owner;
    }

    /** The shooter, found again by UUID on the server after loading. */
    @Override
    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        if (ownerUUID != null && level() instanceof ServerLevel server) {
            this.cachedOwner = server.getEntity(ownerUUID);
            return cachedOwner;
        }
        return null;
    }

    /** Sends the projectile along the direction at the velocity, spread by the inaccuracy; it faces its flight. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        double spread = 0.0172275 * inaccuracy;
        Vec3 motion = new Vec3(x, y, z).normalize()
                .add(spread * (random.nextDouble() - random.nextDouble()), spread * (random.nextDouble() - random.nextDouble()),
                        spread * (random.nextDouble() - random.nextDouble()))
                .scale(velocity);
        setDeltaMovement(motion);
        this.hasImpulse = true;
        double horizontal = motion.horizontalDistance();
        setYRot((float) (Mth.atan2(motion.x, motion.z) * 180.0F / (float) Math.PI));
        setXRot((float) (Mth.atan2(motion.y, horizontal) * 180.0F / (float) Math.PI));
        this.yRotO = getYRot();
        this.xRotO = getXRot();
    }

    /** Shoots along the shooter's facing (pitch and yaw), adding the shooter's own motion. */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        float x = -Mth.sin(yRot * ((float) Math.PI / 180.0F)) * Mth.cos(xRot * ((float) Math.PI / 180.0F));
        float y = -Mth.sin((xRot + roll) * ((float) Math.PI / 180.0F));
        float z = Mth.cos(yRot * ((float) Math.PI / 180.0F)) * Mth.cos(xRot * ((float) Math.PI / 180.0F));
        shoot(x, y, z, velocity, inaccuracy);
        Vec3 carried = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(carried.x, shooter.onGround() ? 0.0 : carried.y, carried.z));
    }

    protected void onHit(HitResult result) {
        if (result.getType() == HitResult.Type.ENTITY) {
            onHitEntity((EntityHitResult) result);
        } else if (result.getType() == HitResult.Type.BLOCK) {
            onHitBlock((BlockHitResult) result);
        }
    }

    /**
     * No deflection happens in this stub; Minecraft may deflect the projectile off the entity it
     * hits.
     */
    protected void hitTargetOrDeflectSelf(HitResult result) {
        onHit(result);
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    /**
     * Empty in this stub, so the block is never told of the hit, as Minecraft's would be.
     */
    protected void onHitBlock(BlockHitResult result) {
    }

    /** Anything alive and pickable, except the owner's own mount or rider. */
    protected boolean canHitEntity(Entity target) {
        // Minecraft lets the owner's same-vehicle targets be hit once the projectile has left the
        // owner; this stub never does.
        if (!target.canBeHitByProjectile()) return false;
        Entity owner = getOwner();
        return owner == null || !owner.isPassengerOfSameVehicle(target);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            this.ownerUUID = tag.getUUID("Owner");
            this.cachedOwner = null;
        }
    }
}
