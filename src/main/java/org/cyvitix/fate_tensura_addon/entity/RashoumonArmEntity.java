package org.cyvitix.fate_tensura_addon.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.ibaraki.GreatGrudgeSkill;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The attack carrier of Great Grudge: a slow homing arm that curves toward
 * the nearest foe ahead, strikes each foe it touches once, and explodes
 * when its lifetime runs out or its owner is gone.
 */
public class RashoumonArmEntity extends Projectile implements GeoEntity {

    /** Blocks / tick — slow and irresistible, not a bolt. */
    public static final double SPEED = 1.1;
    /** Per-tick turn rate toward the chosen prey. */
    public static final double TURN = 0.06;
    /** Range in blocks within which the arm seeks prey. */
    public static final double SEEK_RANGE = 24;
    /** Lifetime cap in ticks. */
    public static final int MAX_TICKS = 50;

    /**
     * Looping clip played for the arm's whole flight.
     */
    private static final RawAnimation FLY = RawAnimation.begin().thenLoop("fly");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /** Foes already struck — each is hit once. */
    private final Set<UUID> struck = new HashSet<>();
    /**
     * Used until launch() supplies the real damage.
     */
    private float damage = 400;

    public RashoumonArmEntity(EntityType<? extends RashoumonArmEntity> type, Level level) {
        super(type, level);
        // Passes through blocks. Movement and contact are handled in tick().
        this.noPhysics = true;
    }

    /** Place the arm ahead of the owner's eyes and send it along their look direction. */
    public void launch(LivingEntity owner, float damage) {
        setOwner(owner);
        this.damage = damage;
        Vec3 look = owner.getLookAngle();
        // Starts 2.5 blocks ahead of the eyes, lowered by half the box height so the box centre
        // sits on the look line.
        Vec3 start = owner.getEyePosition().add(look.scale(2.5)).subtract(0, getBbHeight() / 2f, 0);
        setPos(start.x, start.y, start.z);
        setDeltaMovement(look.scale(SPEED));
        face(look);
    }

    private void face(Vec3 dir) {
        setYRot((float) (Mth.atan2(dir.x, dir.z) * Mth.RAD_TO_DEG));
        // The clamp keeps asin in its domain when rounding pushes a unit vector's y past ±1.
        // Setting the old rotations prevents a swing in from zero on launch.
        setXRot((float) (Math.asin(Mth.clamp(dir.y, -1, 1)) * Mth.RAD_TO_DEG));
        this.yRotO = getYRot();
        this.xRotO = getXRot();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        // Rotation is captured before super.tick and restored as the previous rotation, so
        // rendering interpolates from last tick's facing.
        float yaw = getYRot(), pitch = getXRot();
        super.tick();
        this.yRotO = yaw;
        this.xRotO = pitch;

        if (!(level() instanceof ServerLevel level)) return;
        // With MAX_TICKS at 50 and SPEED at 1.1, the flight covers about 55 blocks.
        if (!(getOwner() instanceof LivingEntity owner) || !owner.isAlive() || tickCount > MAX_TICKS) {
            end(level);
            return;
        }

        // Head the arm toward the nearest foe ahead of it.
        Vec3 motion = getDeltaMovement().normalize();
        LivingEntity target = null;
        double best = SEEK_RANGE * SEEK_RANGE;
        Vec3 c = getBoundingBox().getCenter();
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(SEEK_RANGE),
                e -> !struck.contains(e.getUUID()) && AgeOfBabylonSkill.foe(owner, e))) {
            Vec3 to = e.getBoundingBox().getCenter().subtract(c);
            double d = to.lengthSqr();
            // The dot threshold of 0.6 limits prey to roughly 53° either side of the heading.
            // Starting best at SEEK_RANGE squared makes the range a sphere inside the cubic query
            // box.
            if (d < best && to.normalize().dot(motion) > 0.6) {
                best = d;
                target = e;
            }
        }
        if (target != null) {
            // Each tick moves the heading 6% toward the prey and renormalises, so the arm curves
            // slowly instead of snapping.
            motion = motion.add(target.getBoundingBox().getCenter().subtract(c).normalize()
                    .subtract(motion).scale(TURN)).normalize();
        }
        Vec3 velocity = motion.scale(SPEED);
        setDeltaMovement(velocity);
        face(motion);

        // Strike every foe the arm touches this tick.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().expandTowards(velocity).inflate(0.5),
                e -> !struck.contains(e.getUUID()) && AgeOfBabylonSkill.foe(owner, e))) {
            // Recorded before the impact event, so a cancelled impact still spends that foe's
            // single hit.
            struck.add(e.getUUID());
            if (EventHooks.onProjectileImpact(this, new EntityHitResult(e))) continue;
            GreatGrudgeSkill.strike(owner, e, damage, velocity);
        }
        // Position is advanced by hand after the sweep, matching the swept box.
        setPos(position().add(velocity));

        // Flame and smoke trail behind the arm.
        Vec3 back = position().add(0, getBbHeight() / 2f, 0).subtract(motion.scale(3));
        level.sendParticles(ParticleTypes.FLAME, back.x, back.y, back.z, 14, 1.2, 1.2, 1.2, 0.05);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, back.x, back.y, back.z, 4, 1, 1, 1, 0.02);
        // The sound plays every 6 ticks.
        if (tickCount % 6 == 0) {
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.BLAZE_SHOOT,
                    SoundSource.PLAYERS, 1, 0.5f);
        }
    }

    /** Explode and remove the arm. */
    private void end(ServerLevel level) {
        Vec3 c = getBoundingBox().getCenter();
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, c.x, c.y, c.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.FLAME, c.x, c.y, c.z, 80, 2, 2, 2, 0.15);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 1.2f, 0.8f);
        discard();
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        return false;  // all contact handled in tick()
    }

    @Override
    protected void onHit(HitResult result) {
        // the per-foe sweep owns every collision
    }

    @Override
    public boolean isPickable() {
        // Cannot be targeted or struck.
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < 160.0 * 160.0; // the arm is seen far off
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "main", 0, state -> state.setAndContinue(FLY)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
