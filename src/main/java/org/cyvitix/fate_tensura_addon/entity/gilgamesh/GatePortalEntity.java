package org.cyvitix.fate_tensura_addon.entity.gilgamesh;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Transient gate-portal visual. It stays open while it keeps being re-called
 * via {@link #keep} and discards itself once the linger time runs out.
 *
 * <p>This is pure presentation — nothing passes through it. Orientation and
 * size are synced to the client.
 */
public class GatePortalEntity extends Entity {
    /** Ticks the portal lingers after its last keep. */
    public static final int LINGER = 10;

    /**
     * These values are synced so the client renderer gets the orientation and size.
     */
    private static final EntityDataAccessor<Float> YAW =
            SynchedEntityData.defineId(GatePortalEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> PITCH =
            SynchedEntityData.defineId(GatePortalEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.defineId(GatePortalEntity.class, EntityDataSerializers.FLOAT);

    /**
     * This field is neither synced nor saved. Clients always hold 0, and a loaded portal starts
     * from 0.
     */
    private int keptUntil;

    public GatePortalEntity(EntityType<?> type, Level level) {
        super(type, level);
        //Why: the gate must never block projectiles, players, or pushes
        this.noPhysics = true;
    }

    /** Open (or hold open) the portal at {@code pos}, facing toward {@code facing}. */
    public void keep(Vec3 pos, Vec3 facing, float size) {
        this.setPos(pos);
        Vec3 dir = facing.subtract(pos);
        // When facing is within 0.01 blocks of pos, the previous rotation is kept instead of
        // normalizing a near-zero vector.
        if (dir.lengthSqr() > 1.0E-4) {
            dir = dir.normalize();
            // This uses Minecraft's yaw/pitch convention, so facing() rebuilds the same direction.
            // For example, dir (0,0,1) gives yaw 0, and straight up gives pitch -90.
            float yaw = (float) Math.toDegrees(Math.atan2(-dir.x, dir.z));
            float pitch = (float) Math.toDegrees(-Math.asin(dir.y));
            this.entityData.set(YAW, yaw);
            this.entityData.set(PITCH, pitch);
        }
        this.entityData.set(SIZE, size);
        // Each call extends the portal's life to LINGER ticks from now.
        this.keptUntil = this.tickCount + LINGER;
    }

    public Vec3 facing() {
        return Vec3.directionFromRotation(this.entityData.get(PITCH), this.entityData.get(YAW));
    }

    public float size() {
        return this.entityData.get(SIZE);
    }

    /**
     * Opening/closing blend: swells open over the first ticks and, on the
     * server, eases shut as the linger time runs out.
     */
    public float openness(float partialTick) {
        float t = this.tickCount + partialTick;
        // The portal opens over 5 ticks; at t = 2.5, opening is 0.5.
        float opening = Math.min(1f, t / 5f);
        // Clients use 1 because keptUntil is not synced to them. On the server, closing is 0.5
        // when 5 ticks remain.
        float closing = this.level().isClientSide() ? 1f : Math.min(1f, (this.keptUntil - t) / LINGER);
        return Math.max(0f, Math.min(opening, closing));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(YAW, 0f);
        builder.define(PITCH, 0f);
        builder.define(SIZE, 1f);
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server discards the portal; clients drop it when the removal reaches them.
        if (!this.level().isClientSide() && this.tickCount > this.keptUntil) {
            this.discard();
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
        // The portal renders out to 160 blocks.
        return distance < 160.0 * 160.0;
    }
}
