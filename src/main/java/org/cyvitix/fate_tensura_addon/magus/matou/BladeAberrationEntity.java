/*
 * A ground-bound bug that climbs walls, leaps at distant targets and cuts sideways with each
 * swing. On every server tick, horizontal collision is copied into a synced flag, so client and
 * server agree on onClimbable while WallClimberNavigation plans routes up walls. On the server,
 * aiStep calls pounce after the base AI step, gated by a game-time stamp; the client only spawns
 * flame particles. Swinging triggers the slash animation and hurts nearby enemies in front, other
 * than the current target.
 */
package org.cyvitix.fate_tensura_addon.magus.matou;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * A heavy Matou bug that climbs walls, pounces at its target from a distance and
 * sweeps everything in front of it when it attacks.
 */
public class BladeAberrationEntity extends MatouBugEntity {

    /**
     * Synced so the client sees the server's climbing state; only the server writes it, in tick.
     */
    private static final EntityDataAccessor<Boolean> CLIMBING =
            SynchedEntityData.defineId(BladeAberrationEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Ticks between pounces, four seconds at the normal 20 ticks per second.
     */
    public static final int POUNCE_COOLDOWN = 80;

    /**
     * Game time from which the next pounce is allowed; it starts at 0, so the first pounce is open
     * at once.
     */
    private long pounceReady;

    public BladeAberrationEntity(final EntityType<? extends BladeAberrationEntity> type, final Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 180)
                .add(Attributes.ATTACK_DAMAGE, 22)
                .add(Attributes.ARMOR, 10)
                .add(Attributes.ARMOR_TOUGHNESS, 4)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.MOVEMENT_SPEED, 0.36)
                .add(Attributes.SAFE_FALL_DISTANCE, 10)
                .add(Attributes.STEP_HEIGHT, 1.2)
                .add(Attributes.FOLLOW_RANGE, 40);
    }

    @Override
    public BugKind kind() {
        return BugKind.BLADE_ABERRATION;
    }

    @Override
    protected int attackInterval() {
        return 16;
    }

    @Override
    protected float chaseSpeed() {
        return 1.4f;
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CLIMBING, false);
    }

    @Override
    protected PathNavigation createNavigation(final Level level) {
        return new WallClimberNavigation(this, level);
    }

    @Override
    public boolean onClimbable() {
        // While the flag is set, the bug moves up like on a ladder, so pressing against a wall
        // lets it climb.
        return entityData.get(CLIMBING);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            // Set after super.tick so the flag reflects this tick's movement; it returns to false
            // once the bug stops pushing against a wall.
            entityData.set(CLIMBING, horizontalCollision);
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide()) {
            if (random.nextInt(2) == 0) {
                level().addParticle(ParticleTypes.SOUL_FIRE_FLAME, getRandomX(0.6),
                        getY() + random.nextDouble() * getBbHeight(), getRandomZ(0.6), 0, 0.02, 0);
            }
            return;
        }
        pounce();
    }

    // leaps at a target 4 to 12 blocks away, at most once per cooldown
    private void pounce() {
        final LivingEntity prey = getTarget();
        // Only from the ground, so a leap can't be chained in mid-air.
        if (prey == null || !prey.isAlive() || !onGround() || level().getGameTime() < pounceReady) {
            return;
        }
        final double d = this.distanceTo(prey);
        if (d < 4 || d > 12) {
            return;
        }
        // The cooldown starts only when a leap actually happens, so ticks with the target out of
        // range keep the pounce ready.
        pounceReady = level().getGameTime() + POUNCE_COOLDOWN;
        final Vec3 to = prey.position().subtract(position());
        final Vec3 flat = new Vec3(to.x, 0, to.z).normalize();
        // Horizontal speed grows with distance and is capped: at 8 blocks it is 0.35 + 0.88 =
        // 1.23, while at 12 blocks 1.67 is cut to 1.6; every leap adds 0.55 upward.
        setDeltaMovement(flat.scale(Math.min(1.6, 0.35 + d * 0.11)).add(0, 0.55, 0));
        this.hasImpulse = true;
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.SPIDER_AMBIENT, SoundSource.HOSTILE, 1.4f, 0.5f);
    }

    @Override
    public void swing(final InteractionHand hand, final boolean updateSelf) {
        super.swing(hand, updateSelf);
        if (!(level() instanceof final ServerLevel level)) {
            return;
        }
        triggerAnim("slash", "attack");
        // the sweep also cuts whatever stands in front of it besides the target
        final LivingEntity prey = getTarget();
        // Pitch 0 gives a horizontal unit vector from the body's yaw.
        final Vec3 facing = Vec3.directionFromRotation(0, getYRot());
        // Sixty percent of the attack attribute, so 13.2 with the base 22.
        final float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.6f;
        // The box reaches 2.5 blocks sideways and 0.5 up and down; allies in either direction and
        // the owner are skipped.
        for (final LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(2.5, 0.5, 2.5),
                e1 -> e1 != this && e1 != prey && e1.isAlive() && !isAlliedTo(e1) && !e1.isAlliedTo(this)
                        && e1 != getOwner())) {
            final Vec3 to = e.position().subtract(position()).multiply(1, 0, 1);
            // Height difference is dropped, and an entity straight above or below has no direction
            // to test and is spared; a dot above 0.2 keeps entities within about 78 degrees either
            // side of facing.
            if (to.lengthSqr() > 1.0e-4 && to.normalize().dot(facing) > 0.2) {
                e.hurt(damageSources().mobAttack(this), damage);
            }
        }
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, getX() + facing.x * 1.6, getY(0.5), getZ() + facing.z * 1.6,
                2, 0.4, 0.1, 0.4, 0);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.2f, 0.6f);
    }

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        super.registerControllers(controllers);
        // The predicate always stops, so this controller plays only when swing triggers it.
        controllers.add(new AnimationController<>(this, "slash", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", RawAnimation.begin().thenPlay("animation.blade_aberration.attack")));
    }
}
