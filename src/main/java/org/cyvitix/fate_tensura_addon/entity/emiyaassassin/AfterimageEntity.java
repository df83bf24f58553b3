/*
 * Builds a short-lived, non-colliding afterimage of a living entity. The static leave method
 * copies the owner's position and facing, stores the owner's entity id and a swing value in synced
 * data, then adds it to the level, so clients can read both through ownerId and swing.
 */
package org.cyvitix.fate_tensura_addon.entity.emiyaassassin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/** A brief afterimage left where its owner stood, posed mid-swing. Purely visual:
 *  it carries no save data and removes itself after {@link #LIFE} ticks. */
public class AfterimageEntity extends Entity {

    /** Ticks the afterimage lingers before vanishing. */
    public static final int LIFE = 12;

    /**
     * Runtime entity id of the owner, not its UUID; -1 until leave sets it.
     */
    private static final EntityDataAccessor<Integer> OWNER =
            SynchedEntityData.defineId(AfterimageEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> SWING =
            SynchedEntityData.defineId(AfterimageEntity.class, EntityDataSerializers.FLOAT);

    public AfterimageEntity(EntityType<? extends AfterimageEntity> type, Level level) {
        super(type, level);
        // noPhysics keeps the image fixed in place with no block collision.
        this.noPhysics = true;
    }

    /** Leaves an afterimage at the owner's spot, posed mid-swing. */
    public static void leave(LivingEntity owner, float swing) {
        AfterimageEntity image = new AfterimageEntity(AllEntities.AFTERIMAGE.get(), owner.level());
        // Copying yaw and pitch makes the image face the way the owner faced.
        image.moveTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), owner.getXRot());
        image.entityData.set(OWNER, owner.getId());
        image.entityData.set(SWING, swing);
        owner.level().addFreshEntity(image);
    }

    public int ownerId() { return this.entityData.get(OWNER); }

    public float swing() { return this.entityData.get(SWING); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, -1);
        builder.define(SWING, 0.0F);
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server discards, and the removal reaches clients. tickCount rises in
        // super.tick, so with LIFE 12 the image goes on the first tick where the count is 13.
        if (!this.level().isClientSide() && this.tickCount > LIFE) this.discard();
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
