/*
 * Anchor entity that stays put, takes no damage and turns each tick to face a chosen living
 * entity. A caller sets the owner and look target, then calls keepAlive to push back its expiry;
 * on the server, tick discards it once tickCount passes lifetime. It counts as allied with its
 * owner, and with the owner's allies, when the owner is a player found in the same level.
 */
package org.cyvitix.fate_tensura_addon.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Invisible, AI-less, unkillable stand-in used while an Art runs. It never
 * moves and keeps facing its look target; it is allied with its owner and
 * discards itself once its lifetime runs out.
 */
public class ArtCasterEntity extends Mob {
    /** Lifetime in ticks. */
    public static final int LIFETIME = 200;

    private int lifetime = LIFETIME;
    @Nullable
    private UUID owner;
    @Nullable
    private UUID lookTarget;

    public ArtCasterEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        // Disabling AI, gravity and physics keeps it in place, leaving faceTarget as the code that
        // turns it.
        this.setNoAi(true);
        this.setNoGravity(true);
        this.setInvisible(true);
        this.setSilent(true);
        this.noPhysics = true;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 1000.0D);
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
    }

    public void lookAt(@Nullable UUID targetUuid) {
        this.lookTarget = targetUuid;
        faceTarget();
    }

    private void faceTarget() {
        if (this.lookTarget != null && this.level() instanceof ServerLevel level
                && level.getEntity(this.lookTarget) instanceof LivingEntity target && target.isAlive()) {
            Vec3 dir = target.position().add(0, target.getBbHeight() * 0.6, 0)
                    .subtract(this.getEyePosition());
            // Converts the direction into Minecraft's yaw convention: a target straight along +z
            // gives atan2 of 90 degrees, minus 90, so yaw 0.
            float yaw = (float) (Mth.atan2(dir.z, dir.x) * (180F / (float) Math.PI)) - 90.0F;
            float pitch = (float) -(Mth.atan2(dir.y, dir.horizontalDistance()) * (180F / (float) Math.PI));
            this.setYRot(yaw);
            this.setXRot(pitch);
            // Matching the previous-tick rotations removes interpolation, so the new facing
            // applies at once instead of sweeping over a tick.
            this.yRotO = yaw;
            this.xRotO = pitch;
            this.setYHeadRot(yaw);
            this.yHeadRotO = yaw;
            this.yBodyRot = yaw;
            this.yBodyRotO = yaw;
        }
    }

    @Nullable
    public LivingEntity getOwnerEntity() {
        // Only players are resolved, so a non-player owner yields null and grants no alliance.
        return this.owner != null
                && this.level().getPlayerByUUID(this.owner) instanceof Player player ? player : null;
    }

    @Override
    public void tick() {
        super.tick();
        this.faceTarget();
        // Example: after keepAlive at tick 150 sets lifetime to 350, the entity is discarded on
        // tick 351.
        if (!this.level().isClientSide() && this.tickCount > this.lifetime) {
            this.discard();
        }
    }

    /** Extends the lifetime to at least LIFETIME ticks past now. */
    public void keepAlive() {
        // Never shortens the expiry; repeated calls keep whichever deadline is later.
        this.lifetime = Math.max(this.lifetime, this.tickCount + LIFETIME);
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        LivingEntity owned = this.getOwnerEntity();
        // Treats the owner itself, and anyone the owner is allied to, as friends.
        return (owned != null && (other == owned || owned.isAlliedTo(other)))
                || super.isAlliedTo(other);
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
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Not saved, and the save hooks below write and read nothing, so it does not come back
        // after a chunk unload or restart.
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {}
}
