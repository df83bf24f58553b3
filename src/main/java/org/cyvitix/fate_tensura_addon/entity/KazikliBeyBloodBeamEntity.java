/*
 * A short-lived beam entity that sends its end point and visual size to clients through synced
 * data. spawn places it at the beam's start and adds it to the level. The server removes it after
 * LIFETIME_TICKS ticks. Renderers read the end back through getLocalEnd and getVisualSize.
 */
package org.cyvitix.fate_tensura_addon.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.jetbrains.annotations.NotNull;

public class KazikliBeyBloodBeamEntity extends Entity {
    public static final int LIFETIME_TICKS = 10;

    private static final EntityDataAccessor<Float> END_X = SynchedEntityData
            .defineId(KazikliBeyBloodBeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> END_Y = SynchedEntityData
            .defineId(KazikliBeyBloodBeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> END_Z = SynchedEntityData
            .defineId(KazikliBeyBloodBeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> VISUAL_SIZE = SynchedEntityData
            .defineId(KazikliBeyBloodBeamEntity.class, EntityDataSerializers.FLOAT);

    public KazikliBeyBloodBeamEntity(EntityType<?> entityType, Level level) {
        super((EntityType<? extends Entity>) entityType, level);
        // With no physics, no gravity and culling disabled, the entity stays where spawn put it
        // and is drawn even when its own position is off screen.
        this.noPhysics = true;
        this.noCulling = true;
        this.setNoGravity(true);
    }

    public static KazikliBeyBloodBeamEntity spawn(Level level, Vec3 start, Vec3 end, float size) {
        KazikliBeyBloodBeamEntity beam = new KazikliBeyBloodBeamEntity(AllEntities.KAZIKLI_BEY_BLOOD_BEAM.get(), level);
        beam.setPos(start.x, start.y, start.z);

        // The end is stored relative to start. For start (10, 64, 10) and end (13, 65, 6), the
        // synced offset is (3, 1, -4), and getLocalEnd returns that offset, not a world position.
        Vec3 offset = end.subtract(start);

        beam.getEntityData().set(END_X, (float) offset.x);
        beam.getEntityData().set(END_Y, (float) offset.y);
        beam.getEntityData().set(END_Z, (float) offset.z);
        beam.getEntityData().set(VISUAL_SIZE, size);

        // The synced values are set before the entity is added, so it enters the level already
        // carrying them.
        level.addFreshEntity(beam);

        return beam;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(END_X, 0.0F);
        builder.define(END_Y, 0.0F);
        builder.define(END_Z, 0.0F);
        // These defaults apply to any beam created without spawn, such as one loaded from a save.
        builder.define(VISUAL_SIZE, 0.5F);
    }

    @Override
    public void tick() {
        super.tick();

        // Only the server discards the beam. With LIFETIME_TICKS at 10, that happens on the tick
        // where tickCount reaches 10.
        if (!this.level().isClientSide && this.tickCount >= LIFETIME_TICKS) {
            this.discard();
        }
    }

    public Vec3 getLocalEnd() {
        SynchedEntityData data = this.getEntityData();

        return new Vec3(
                data.get(END_X),
                data.get(END_Y),
                data.get(END_Z)
        );
    }

    public float getVisualSize() {
        return this.getEntityData().get(VISUAL_SIZE);
    }

    /**
     * Nothing is read or written here, so a reloaded beam keeps the defaults from
     * defineSynchedData.
     */
    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag compound) {

    }

    @Override
    protected void addAdditionalSaveData(@NotNull CompoundTag compound) {

    }
}
