/*
 * A slow homing projectile that can only strike the one target given to launch. launch must run
 * before the first server tick, because it sets the owner, the target, the start position and the
 * velocity. Each server tick then checks that owner and target are still valid and steers the
 * velocity part of the way toward the target's centre at constant speed. It sweeps the next step
 * for the target, and either hands a hit to impact handling and removes itself or moves forward by
 * hand. A failed check or running past MAX_TICKS makes it vanish in smoke, and a landed entity hit
 * calls ZabaniyaSkill.onHit with owner and victim.
 */
package org.cyvitix.fate_tensura_addon.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.hassan.ZabaniyaSkill;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Zabaniya - ein langsames, leicht lenkendes Geschoss, das nur sein markiertes Ziel
 * treffen kann und beim Treffer ZabaniyaSkill.onHit auslöst. Verliert es Caster oder
 * Ziel, verpufft es in Rauch.
 */
public class ZabaniyaProjectile extends Projectile implements GeoEntity {
    public static final double SPEED = 0.9;            // deutlich langsamer als ein Pfeil
    public static final double TURN = 0.3;             // sanfte Lenkung -> man kann ausweichen
    /**
     * At 20 ticks per second this is 8 seconds, during which the projectile can cover up to 160 ×
     * 0.9 = 144 blocks.
     */
    public static final int MAX_TICKS = 160;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    @Nullable
    private LivingEntity target;
    /**
     * Set only by onHitEntity; tick reads it to add a smoke puff when a hit was found but never
     * reached onHitEntity.
     */
    private boolean landed;

    public ZabaniyaProjectile(EntityType<? extends ZabaniyaProjectile> type, Level level) {
        super(type, level);
        // With noPhysics set, collision and movement are done by hand in tick through the hit
        // sweep and setPos.
        this.noPhysics = true;
    }

    /** Startet einen Block vor den Augen des Casters in dessen Blickrichtung. */
    public void launch(LivingEntity owner, LivingEntity target) {
        this.setOwner(owner);
        this.target = target;
        Vec3 start = owner.getEyePosition().add(owner.getLookAngle().scale(1.0));
        // Starts one block ahead of the eyes and 0.2 lower, already moving along the look
        // direction at SPEED blocks per tick.
        this.setPos(start.x, start.y - 0.2, start.z);
        this.setDeltaMovement(owner.getLookAngle().scale(SPEED));
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        // keine sync-daten noetig
    }

    @Override
    public void tick() {
        super.tick();
        // Steering and hit detection run only on the server.
        if (!(this.level() instanceof ServerLevel serverLevel)) return;

        // The 28-block limit is measured between target and owner, not from the projectile, so an
        // owner who moves too far from the target ends the shot.
        if (!(this.getOwner() instanceof LivingEntity owner) || !owner.isAlive()
                || target == null || !target.isAlive() || target.level() != this.level()
                || target.distanceTo(owner) > 28 || this.tickCount > MAX_TICKS) {
            fizzle(serverLevel);
            return;
        }

        // sanft auf das Ziel lenken, mit gehaltener Geschwindigkeit
        Vec3 desired = target.getBoundingBox().getCenter().subtract(this.position()).normalize();
        Vec3 current = this.getDeltaMovement().normalize();
        // Blends 30% of the way from the current heading to the desired one, then restores SPEED.
        // For example, heading (1,0,0) with the target along (0,0,1) gives (0.7,0,0.3), which
        // normalises to about (0.92,0,0.39): a turn of about 23° in one tick.
        Vec3 steered = current.add(desired.subtract(current).scale(TURN)).normalize().scale(SPEED);
        this.setDeltaMovement(steered);

        // Sweeps from the current position to the next one, with the box stretched along the step
        // and grown by one block; canHitEntity limits this to the marked target.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(this.level(), this, this.position(),
                this.position().add(steered), this.getBoundingBox().expandTowards(steered).inflate(1.0),
                this::canHitEntity);
        if (hit != null) {
            // A true result from the impact event cancels the hit; the projectile is still removed
            // either way.
            if (!EventHooks.onProjectileImpact(this, hit)) {
                this.hitTargetOrDeflectSelf(hit);
            }
            if (!this.landed) {
                serverLevel.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY(), this.getZ(),
                        12, 0.3, 0.3, 0.3, 0.02);
            }
            this.discard();
            return;
        }
        this.setPos(this.position().add(steered));
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Any entity other than the marked target, the owner included, is passed through.
        return entity == target;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        this.landed = true;
        if (this.getOwner() instanceof LivingEntity owner && result.getEntity() instanceof LivingEntity hit) {
            ZabaniyaSkill.onHit(owner, hit);
        }
    }

    @Override
    protected void onHit(net.minecraft.world.phys.HitResult result) {
        // Only entity results go on to the superclass, so block hits have no effect.
        if (result.getType() == net.minecraft.world.phys.HitResult.Type.ENTITY) {
            super.onHit(result);
        }
    }

    @Override
    public boolean isPickable() {
        // Not pickable, so it cannot be hit or selected with the crosshair.
        return false;
    }

    private static final RawAnimation REACH = RawAnimation.begin().thenLoop("reach");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "main", 0, s -> s.setAndContinue(REACH)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Compares squared distances, so it renders within 128 blocks.
        return distance < 128.0 * 128.0;
    }

    private void fizzle(ServerLevel level) {
        // Used for every lost owner or target, for a target too far from the owner, and for a
        // timeout; it removes the entity right after the particles.
        level.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY(), this.getZ(), 10, 0.3, 0.3, 0.3, 0.02);
        this.discard();
    }
}
