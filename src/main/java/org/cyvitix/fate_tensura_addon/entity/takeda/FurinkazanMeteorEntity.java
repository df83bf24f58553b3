/*
 * A meteor effect that is set up by fall and then moves along a straight line. On the server, the
 * position is computed each tick from age divided by duration, and the entity is discarded after
 * the last step. On the client, a tick only spawns a flame trail, aimed by the position change
 * since the previous tick. Nothing is synced beyond position, and nothing is saved.
 */
package org.cyvitix.fate_tensura_addon.entity.takeda;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

/**
 * Meteor that moves in a straight line from a start point to an end point
 * over a fixed number of ticks, then disappears.
 */
public class FurinkazanMeteorEntity extends Entity {

    /** Size of the meteor. */
    public static final float SIZE = 11;

    private Vec3 from = Vec3.ZERO;
    private Vec3 to = Vec3.ZERO;
    private int age;
    /**
     * Starting at 1 keeps the division in tick from hitting zero before fall is called.
     */
    private int duration = 1;

    public FurinkazanMeteorEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public void fall(Vec3 from, Vec3 to, int duration) {
        this.from = from;
        this.to = to;
        // Clamping to at least 1 prevents division by zero for a zero or negative duration.
        this.duration = Math.max(1, duration);
        setPos(from);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            // Flame trail around the meteor, drifting opposite to its motion
            Vec3 back = new Vec3(xo - getX(), yo - getY(), zo - getZ());
            for (int i = 0; i < 30; i++) {
                // Particles spread across half of SIZE, so 5.5 blocks.
                double s = SIZE * 0.5;
                level().addParticle(
                    i % 3 == 0
                        ? (ParticleOptions) AllParticles.CRIMSON_FLAME.get()
                        : (ParticleOptions) AllParticles.SOLAR_FLAME.get(),
                    getX() + (random.nextDouble() - 0.5) * s,
                    getY() + (random.nextDouble() - 0.5) * s,
                    getZ() + (random.nextDouble() - 0.5) * s,
                    back.x * 0.3, back.y * 0.3, back.z * 0.3
                );
            }
            level().addParticle(
                (ParticleOptions) AllParticles.CRIMSON_EMBER.get(),
                getX(),
                getY(),
                getZ(),
                back.x * 0.2 + (random.nextDouble() - 0.5) * 0.2,
                back.y * 0.2,
                back.z * 0.2
            );
            return;
        }
        // With a duration of 20, ticks 1 to 20 place it at fractions 0.05 to 1.0, so it reaches
        // the end point on tick 20 and is discarded on tick 21.
        if (++age > duration) {
            discard();
            return;
        }
        setPos(from.lerp(to, (double) age / duration));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    public boolean shouldBeSaved() { return false; }

    /**
     * 65536 is 256 squared, so it renders within 256 blocks.
     */
    @Override
    public boolean shouldRenderAtSqrDistance(double distance) { return distance < 65536.0; }
}
