/*
 * Leaves a short-lived image of a living entity that breaks up into rising lily-petal and ash
 * particles and never collides with anything. The server spawns it through of(), which copies the
 * source's position and yaw and syncs the player id, skin string, slim flag and a random wind
 * heading to clients. After that the server only counts ticks and discards the entity once LIFE is
 * reached. Clients read the synced values through the accessors and emit more particles each tick
 * as progress nears 1. It is never written to disk.
 */
package org.cyvitix.fate_tensura_addon.entity.nobukatsu;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

/** Visual effect: the figure dissolves upward into petals and ash; particles are client-side, removed after LIFE ticks. */
public class ScatteringEntity extends Entity {

    /**
     * Holds the source's UUID only when the source is a Player; for any other source it stays
     * empty.
     */
    private static final EntityDataAccessor<Optional<UUID>> PLAYER =
            SynchedEntityData.defineId(ScatteringEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<String> SKIN =
            SynchedEntityData.defineId(ScatteringEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> SLIM =
            SynchedEntityData.defineId(ScatteringEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Wind heading in radians, drawn once in [0, 2π); every particle drifts horizontally along its
     * cosine and sine.
     */
    private static final EntityDataAccessor<Float> WIND =
            SynchedEntityData.defineId(ScatteringEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Lifetime in ticks, which is 4.5 seconds at 20 ticks per second.
     */
    public static final int LIFE = 90;

    public ScatteringEntity(EntityType<? extends ScatteringEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * Returns silently if the entity type yields no instance. Pitch is forced to 0 and head yaw is
     * set to body yaw, so the image faces where the source faced.
     */
    public static void of(ServerLevel level, LivingEntity who, String skin, boolean slim) {
        ScatteringEntity image = AllEntities.SCATTERING.get().create(level);
        if (image == null) return;
        image.moveTo(who.getX(), who.getY(), who.getZ(), who.getYRot(), 0);
        image.setYHeadRot(who.getYRot());
        if (who instanceof Player player) image.entityData.set(PLAYER, Optional.of(player.getUUID()));
        image.entityData.set(SKIN, skin);
        image.entityData.set(SLIM, slim);
        image.entityData.set(WIND, (float) (level.random.nextDouble() * Math.PI * 2));
        level.addFreshEntity(image);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(PLAYER, Optional.empty());
        builder.define(SKIN, "");
        builder.define(SLIM, false);
        builder.define(WIND, 0.0f);
    }

    public Optional<UUID> player() { return entityData.get(PLAYER); }
    public String skin() { return entityData.get(SKIN); }
    public boolean slim() { return entityData.get(SLIM); }
    public float wind() { return entityData.get(WIND); }
    /**
     * Fraction of the lifetime elapsed, capped at 1: tick 45 with partialTick 0 gives 45/90 = 0.5,
     * and any tick past 90 stays at 1.
     */
    public float progress(float partialTick) { return Math.min(1f, (tickCount + partialTick) / (float) LIFE); }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            if (tickCount >= LIFE) this.discard();
            return;
        }
        float p = progress(0);
        double wx = Math.cos(wind());
        double wz = Math.sin(wind());
        // Particle count grows with progress: 3 at p = 0, 14 at p = 0.5 and 25 at p = 1.
        int n = (int) (3 + p * 22);
        for (int i = 0; i < n; i++) {
            // Height above the feet spans 0.1 to 2.0 at p = 0; as p rises the first factor and the
            // 0.1 floor shrink, so at p = 1 heights fall between 0 and 1.9 and cluster near the
            // bottom.
            double h = 1.9 * (1.0 - p * random.nextDouble()) * random.nextDouble() + (1.0 - p) * 0.1;
            // Heights between 1.1 and 1.5 spread ±0.9 sideways and all others ±0.3, along the axis
            // taken from the yaw below.
            double side = (random.nextDouble() - 0.5) * (h > 1.1 && h < 1.5 ? 1.8 : 0.6);
            double r = Math.toRadians(getYRot());
            double x = getX() + Math.cos(r) * side;
            double z = getZ() + Math.sin(r) * side;
            double s = 0.04 + random.nextDouble() * 0.08;
            // One particle in five is a lily petal and the rest are ash; each drifts with the wind
            // at 0.04 to 0.12 and rises 0.01 to 0.04 per tick.
            level().addParticle(random.nextInt(5) == 0 ? AllParticles.LILY_PETAL.get() : AllParticles.ASH_MOTE.get(),
                    x + (random.nextDouble() - 0.5) * 0.3, getY() + h,
                    z + (random.nextDouble() - 0.5) * 0.3,
                    wx * s, 0.01 + random.nextDouble() * 0.03, wz * s);
        }
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    public boolean isPickable() { return false; }

    @Override
    public boolean shouldBeSaved() { return false; }
}
