package org.cyvitix.fate_tensura_addon.entity.azrael;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A physics-less, gravity-less part entity with a kind, a target entity id and a reach.
 * It is discarded on the server once {@link #drive()} has not been called for over 40 ticks.
 */
public class ZabaniyaPartEntity extends Entity {

    public static final int EYE = 0;
    public static final int ARM = 1;
    public static final int PILLAR = 2;

    private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.defineId(ZabaniyaPartEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.defineId(ZabaniyaPartEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> REACH = SynchedEntityData.defineId(ZabaniyaPartEntity.class, EntityDataSerializers.FLOAT);

    private int driven;

    public ZabaniyaPartEntity(EntityType<? extends ZabaniyaPartEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Sets the part's kind and the id of the entity it belongs to. */
    public ZabaniyaPartEntity setup(int kind, int target) {
        this.entityData.set(KIND, kind);
        this.entityData.set(TARGET, target);
        return this;
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(KIND, EYE);
        // -1 is the value before setup(). No entity is expected to have that id, so target() gives
        // null until a real id is set.
        builder.define(TARGET, -1);
        builder.define(REACH, 0F);
    }

    public int kind() { return this.entityData.get(KIND); }

    public Entity target() { return this.level().getEntity(this.entityData.get(TARGET)); }

    public float reach() { return this.entityData.get(REACH); }

    public void reach(float r) { this.entityData.set(REACH, r); }

    /** Keeps this part alive; it must be called at least every 40 ticks. */
    public void drive() {
        this.driven = this.tickCount;
    }

    @Override public void tick() {
        super.tick();
        // Only the server discards. A part driven at tick 100 is gone at tick 141. The drive tick
        // starts at 0, so a part that is never driven lasts 41 ticks.
        if (!this.level().isClientSide() && this.tickCount - this.driven > 40) this.discard();
    }

    /**
     * This is 192 blocks. The comparison is squared because the caller passes a squared distance.
     */
    @Override public boolean shouldRenderAtSqrDistance(double distance) { return distance < 192.0 * 192.0; }

    /**
     * Nothing is saved. After a reload, kind, target and reach fall back to their defaults, and
     * the part is discarded unless it is driven again.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) { }

    @Override protected void addAdditionalSaveData(CompoundTag tag) { }
}
