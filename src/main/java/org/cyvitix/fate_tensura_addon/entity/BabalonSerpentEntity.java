/*
 * Drives a purely visual serpent that starts buried below an anchor point, eases up to it, strikes
 * and then bursts into lava particles and removes itself. place must be called before the entity
 * is added, since it stores the anchor in base and sets the buried start position and facing that
 * tick reads every tick. All motion, sounds and particles run on the server from tickCount alone,
 * while registerControllers picks the rise or strike animation from the same counter. The anchor
 * and age are written to and read from save data, so a reloaded serpent resumes its timeline.
 */
package org.cyvitix.fate_tensura_addon.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A giant serpent that rises out of the ground, strikes and then vanishes in a burst
 * of lava. Purely visual: it has no collision, cannot be hurt and deals no damage.
 *
 * A Ravager roar plays as the rise starts and an Ender Dragon growl at the strike.
 */
public class BabalonSerpentEntity extends Entity implements GeoEntity {
    /**
     * The rise covers ticks 1 to RISE_TICKS, and STRIKE_AT both plays the growl and switches the
     * animation to the strike; between these ticks the serpent stays at the anchor.
     */
    public static final int RISE_TICKS = 60;
    public static final int STRIKE_AT = 110;

    /** Lifetime in ticks. */
    public static final int LIFETIME = 200;

    /** Depth below the anchor at spawn; the rise brings it up to the anchor. */
    private static final double BURIED = 32D;

    private static final RawAnimation RISE = RawAnimation.begin().thenLoop("rise");
    private static final RawAnimation STRIKE = RawAnimation.begin().thenPlayAndHold("strike");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Anchor position set by place or restored from save data; every rise step and rise particle
     * is measured from it.
     */
    private Vec3 base = Vec3.ZERO;

    public BabalonSerpentEntity(EntityType<? extends BabalonSerpentEntity> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    /** Erupts at {@code base}, aimed horizontally along base→target. */
    public void place(Vec3 base, Vec3 target) {
        this.base = base;
        // Starts BURIED blocks below the anchor, so the first rise tick begins almost fully
        // underground.
        setPos(base.subtract(0, BURIED, 0));
        Vec3 d = target.subtract(base);
        // Yaw from the horizontal offset only, minus 90 to turn the atan2 angle into entity yaw; a
        // target straight along +z gives atan2(1, 0) = 90 degrees and yaw 0.
        float yaw = (float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90.0F;
        setYRot(yaw);
        yRotO = yaw;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        // Removal happens on the first tick past LIFETIME, with one final lava burst at that spot.
        if (tickCount > LIFETIME) {
            level.sendParticles(ParticleTypes.LAVA, getX(), getY() + 4, getZ(), 30, 2, 6, 2, 0.0D);
            discard();
            return;
        }

        // Ease out of the buried pose up to the anchor over the first RISE_TICKS ticks.
        if (tickCount <= RISE_TICKS) {
            double t = tickCount / (double) RISE_TICKS;
            // Cubic ease-out, fast at first and slowing near the top: at tickCount 30, t = 0.5 and
            // eased = 0.875, so the serpent sits 32 × 0.125 = 4 blocks below the anchor.
            double eased = 1.0 - (1.0 - t) * (1.0 - t) * (1.0 - t);
            setPos(base.x, base.y - BURIED * (1.0 - eased), base.z);
            if (tickCount % 2 == 0) {
                level.sendParticles(ParticleTypes.LAVA, base.x, base.y + 0.5, base.z, 4, 1.5, 0.3, 1.5, 0.0D);
                level.sendParticles(ParticleTypes.LARGE_SMOKE, base.x, base.y + 1.0, base.z, 6, 1.8, 0.5, 1.8, 0.03D);
            }
            if (tickCount == 1) {
                level.playSound(null, base.x, base.y, base.z, SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 5.0F, 0.4F);
            }
        }
        if (tickCount == STRIKE_AT) {
            level.playSound(null, getX(), getY() + 25, getZ(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 5.0F, 0.7F);
        }
        // Every third tick, glow particles spread up to 28 blocks above the current position, so
        // they trail the body as it rises.
        if (tickCount % 3 == 0) {
            double h = getY() + random.nextDouble() * 28;
            level.sendParticles(new FateColoredParticleOptions(
                    AllParticles.FATE_GLOW_SOFT.get(),
                    new Vector3f(0.7F, 0.25F, 1.0F), 1.2F),
                    getX(), h, getZ(), 3, 2.5, 3.0, 2.5, 0.02D);
        }
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Grows the culling box 40 blocks each way so the tall model is not culled when its small
        // collision box is out of view.
        return getBoundingBox().inflate(40.0);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The argument is a squared distance, so this renders the serpent out to 256 blocks.
        return distance < 256.0 * 256.0;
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
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        base = new Vec3(tag.getDouble("BaseX"), tag.getDouble("BaseY"), tag.getDouble("BaseZ"));
        tickCount = tag.getInt("Age");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putDouble("BaseX", base.x);
        tag.putDouble("BaseY", base.y);
        tag.putDouble("BaseZ", base.z);
        tag.putInt("Age", tickCount);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller blends over 5 ticks; from STRIKE_AT on, the strike plays once and holds
        // its last frame, and before that the rise loops.
        controllers.add(new AnimationController(this, "main", 5,
                state -> state.setAndContinue(tickCount >= STRIKE_AT ? STRIKE : RISE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
