package org.cyvitix.fate_tensura_addon.entity.tohsaka;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.magus.ConsciousnessTransfer;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A small jade bird familiar that perches beside its owner player. It can be driven by a
 * consciousness transfer; otherwise it follows its owner and vanishes when the owner is gone
 * or out of range.
 */
public class JadeBirdEntity extends PathfinderMob implements GeoEntity {
    private static final RawAnimation FLY = RawAnimation.begin().thenLoop("animation.jade_bird.fly");
    private static final DustParticleOptions GLINT = new DustParticleOptions(new Vector3f(0.55f, 0.45f, 0.95f), 0.6f);
    /**
     * Owner range in blocks. Line 74 compares it squared (64 × 64 = 4096) against distanceToSqr,
     * which saves a square root.
     */
    private static final double LEASH = 64.0;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    @Nullable private UUID owner;

    public JadeBirdEntity(EntityType<? extends JadeBirdEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.35)
                .add(Attributes.FLYING_SPEED, 0.6);
    }

    public void setOwner(UUID owner) { this.owner = owner; }

    @Nullable
    public UUID owner() { return owner; }

    @Nullable
    public Player ownerPlayer() {
        return owner == null ? null : this.level().getPlayerByUUID(owner);
    }

    @Override
    public void tick() {
        super.tick();
        this.setNoGravity(true); // it always flies
        // Reset every tick so no fall distance builds up while it hovers.
        this.fallDistance = 0.0F;

        // Client copies only run the base tick. Owner checks, steering and particles run on the
        // server.
        if (!(this.level() instanceof ServerLevel server)) return;

        Player master = ownerPlayer();
        // A bird with no owner set, a dead owner, or an owner more than 64 blocks away is removed
        // on its first server tick. This also covers a bird loaded from a save without an "Owner"
        // tag.
        if (master == null || !master.isAlive() || master.distanceToSqr(this) > LEASH * LEASH) {
            this.discard();
            return;
        }

        // Tiny jade glints drift off it.
        if (this.tickCount % 6 == 0) {
            server.sendParticles(GLINT, getX(), getY() + 0.15, getZ(), 1, 0.1, 0.05, 0.1, 0);
        }

        // A controlled bird is driven by its controller; otherwise it perches by the owner.
        if (ConsciousnessTransfer.isControlled(this)) {
            // Under control, only the body is lined up with the current yaw. Perch steering is
            // skipped.
            yBodyRot = getYRot();
            return;
        }
        // Perch beside the master's right shoulder, matched to their heading, just above his head.
        Vec3 side = master.getLookAngle().cross(new Vec3(0, 1, 0)).normalize();
        // 0.9 to the side, and 0.35 above the owner's bounding-box height, bobbing ±0.15. The sine
        // period is 2π / 0.15 ≈ 42 ticks.
        Vec3 perch = master.position().add(side.scale(0.9))
                .add(0, master.getBbHeight() + 0.35 + 0.15 * Math.sin(tickCount * 0.15), 0);
        Vec3 to = perch.subtract(this.position());
        double d = to.length();
        if (d > 24.0) {
            // too far to chase: jump straight to the perch
            this.teleportTo(perch.x, perch.y, perch.z);
            return;
        }
        // Damp the old velocity by 0.6 and pull along the gap with gain 0.08 + 0.02·d, capped at
        // 0.25 from d = 8.5 on. For d = 2 the gain is 0.12, so the pull is 0.24 blocks per tick.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.6).add(to.scale(Math.min(0.25, 0.08 + d * 0.02))));
        this.setYRot(master.getYRot());
        this.yBodyRot = getYRot();
    }

    @Override
    protected void registerGoals() {
        // Deliberately goal-less: it only perches or is driven by control.
    }

    /**
     * The vanilla travel input is ignored. Velocity set in tick() is applied as is, with no
     * gravity or friction from travel.
     */
    @Override
    public void travel(Vec3 travelVector) {
        // Free flight both when driven and idle-lerping — just move by its velocity.
        this.move(MoverType.SELF, this.getDeltaMovement());
    }

    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        // A puppeted bird keeps its own facing (driven by look); an idle one follows the network lerp.
        if (ConsciousnessTransfer.drivenHere(this)) {
            super.lerpTo(x, y, z, getYRot(), getXRot(), steps);
        } else {
            super.lerpTo(x, y, z, yRot, xRot, steps);
        }
    }

    @Override
    public void lerpHeadTo(float yaw, int steps) {
        // While driven here, head lerps from the network are dropped, same as the yaw in lerpTo.
        if (ConsciousnessTransfer.drivenHere(this)) return;
        super.lerpHeadTo(yaw, steps);
    }

    @Override public boolean isPushable() { return false; }
    @Override public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }
    /**
     * Never despawned for distance. Only the owner checks in tick() remove it.
     */
    @Override public boolean removeWhenFarAway(double distance) { return false; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Written only when an owner is set. A missing tag loads as null, and the bird is then
        // removed.
        if (owner != null) tag.putUUID("Owner", owner);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "fly", 0, s -> s.setAndContinue(FLY)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
