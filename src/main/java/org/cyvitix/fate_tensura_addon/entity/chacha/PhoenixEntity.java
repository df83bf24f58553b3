package org.cyvitix.fate_tensura_addon.entity.chacha;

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

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A phoenix that carries Chacha on a fixed arc: it climbs to an apex, then dives onto the
 * strike point. {@link #tick()} drives the flight and seats the rider, then on arrival
 * ejects the rider, runs the strike callback and discards itself.
 *
 * <p>It is never saved, so it does not survive an unload.
 */
public class PhoenixEntity extends Entity implements GeoEntity {

    /** Ticks spent climbing to the apex. */
    public static final int CLIMB = 30;
    /** Ticks of the dive from the apex to the strike point. */
    public static final int DIVE = 20;
    /** Total flight time before the strike lands and the bird is discarded. */
    public static final int FLIGHT = CLIMB + DIVE;

    private static final RawAnimation FLAP = RawAnimation.begin()
            .thenLoop("flap");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private Vec3 start = Vec3.ZERO;
    private Vec3 apex = Vec3.ZERO;
    private Vec3 strike = Vec3.ZERO;
    @Nullable
    private UUID owner;
    @Nullable
    private Runnable onStrike;

    public PhoenixEntity(EntityType<?> type, Level level) {
        super(type, level);
        // No collision, so the arc passes through terrain.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Point the dive at {@code strike}, with the apex {@code apexHeight} above the higher end. */
    public void fly(LivingEntity chacha, Vec3 strike, double apexHeight, Runnable onStrike) {
        this.owner = chacha.getUUID();
        this.start = chacha.position().add(0.0, 0.5, 0.0);
        this.strike = strike;
        // Placed at the horizontal midpoint and above the higher end, so the dive never has to
        // climb.
        this.apex = new Vec3((this.start.x + strike.x) / 2.0, Math.max(this.start.y, strike.y) + apexHeight, (this.start.z + strike.z) / 2.0);
        this.onStrike = onStrike;
        // Placed at the start before the first tick so the first movement delta is small.
        this.moveTo(this.start.x, this.start.y, this.start.z, chacha.getYRot(), 0.0F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level() instanceof ServerLevel sl) {
            // Looked up every tick. If the owner is gone or dead, the flight still completes and
            // the strike still runs.
            LivingEntity chacha = this.owner == null ? null
                    : sl.getEntity(this.owner) instanceof LivingEntity l && l.isAlive() ? l : null;
            // Keep the owner seated on the bird.
            if (chacha != null && chacha.getVehicle() != this) {
                // Forced so the owner is seated even where riding would normally be refused.
                chacha.startRiding(this, true);
            }

            Vec3 at;
            if (this.tickCount <= CLIMB) {
                double f = this.tickCount / (double) CLIMB;
                // Example: halfway through the climb (f = 0.5) the bird is already 75% of the way
                // to the apex.
                at = this.start.lerp(this.apex, 1.0 - (1.0 - f) * (1.0 - f)); // ease-out climb
            } else {
                double f = Math.min(1.0, (this.tickCount - CLIMB) / (double) DIVE);
                // Example: halfway through the dive it has covered 25%. At FLIGHT ticks f reaches
                // 1, so it sits on the strike point.
                at = this.apex.lerp(this.strike, f * f); // ease-in dive
            }
            // Face the travel direction.
            Vec3 move = at.subtract(this.position());
            // Below 0.01 blocks of movement the heading is kept, which avoids atan2 flicker on a
            // near-zero vector.
            if (move.lengthSqr() > 1.0e-4) {
                this.setYRot((float) (Mth.atan2(move.z, move.x) * Mth.RAD_TO_DEG) - 90.0F);
                this.setXRot((float) -(Mth.atan2(move.y, move.horizontalDistance()) * Mth.RAD_TO_DEG));
            }
            this.setDeltaMovement(move);
            // Marks the motion for sending so the client branch can extrapolate with it.
            this.hasImpulse = true;
            this.setPos(at);

            // Flame trail every tick, lava sparks every other tick.
            sl.sendParticles(ParticleTypes.FLAME, this.getX(), this.getY() + 0.5, this.getZ(), 8, 0.8, 0.4, 0.8, 0.03);
            if (this.tickCount % 2 == 0) {
                sl.sendParticles(ParticleTypes.LAVA, this.getX(), this.getY() + 0.5, this.getZ(), 1, 0.3, 0.3, 0.3, 0.0);
            }

            if (this.tickCount >= FLIGHT) {
                // The rider is ejected before the strike callback runs and before discard, so the
                // rider is free when the strike lands.
                this.ejectPassengers();
                if (this.onStrike != null) this.onStrike.run();
                this.discard();
            }
        } else {
            // Client side: advance along the synced motion and trail flames.
            this.setPos(this.position().add(this.getDeltaMovement()));
            for (int i = 0; i < 3; i++) {
                this.level().addParticle(ParticleTypes.FLAME,
                        this.getX() + (this.random.nextDouble() - 0.5) * 2.5,
                        this.getY() + this.random.nextDouble(),
                        this.getZ() + (this.random.nextDouble() - 0.5) * 2.5,
                        0.0, 0.02, 0.0);
            }
        }
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction move) {
        // Seat the rider half its height below the bird's position.
        move.accept(passenger, this.getX(), this.getY() - passenger.getBbHeight() / 2.0F, this.getZ());
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The bird cannot be damaged or shot down mid-flight.
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Rendered out to 256 blocks.
        return distance < 256.0 * 256.0;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "flap", 0, state -> state.setAndContinue(FLAP)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
