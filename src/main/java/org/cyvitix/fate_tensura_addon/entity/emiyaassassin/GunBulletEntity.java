package org.cyvitix.fate_tensura_addon.entity.emiyaassassin;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.emiyaassassin.Strikes;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/**
 * A fired round. It flies straight without gravity or drag, deals the damage its gun gave it to
 * the first entity in its path and stops at the first block. An Origin Round carries the origin
 * flag, which Strikes turns into its own damage type.
 */
public class GunBulletEntity extends Projectile {

    /**
     * Ticks before an unspent round vanishes. At the Contender's speed of 8 that is 480 blocks.
     */
    public static final int LIFE = 60;

    private float damage;
    private boolean origin;

    public GunBulletEntity(EntityType<? extends GunBulletEntity> type, Level level) {
        super(type, level);
        // Only the manual step in tick() moves it.
        this.noPhysics = true;
    }

    public GunBulletEntity(LivingEntity shooter, Level level, float damage) {
        this(AllEntities.GUN_BULLET.get(), level);
        this.setOwner(shooter);
        this.damage = damage;
    }

    /** Marks the round as an Origin Round (or not). */
    public void setOrigin(boolean origin) {
        this.origin = origin;
    }

    public boolean isOrigin() {
        return this.origin;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean isNoGravity() {
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.tickCount > LIFE) {
            this.discard();
            return;
        }
        // Collision is tested along this tick's motion before moving; a hit ends the round.
        if (!this.level().isClientSide()) {
            HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
            if (hit.getType() != HitResult.Type.MISS) {
                this.onHit(hit);
                if (this.isRemoved()) return;
            }
        }
        // Runs on both sides, so clients move the round between updates.
        Vec3 v = this.getDeltaMovement();
        this.setPos(this.getX() + v.x, this.getY() + v.y, this.getZ() + v.z);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        Entity owner = this.getOwner();
        // The plain fallback: a projectile hit credited to a living shooter, or a thrown hit
        // otherwise. Strikes may replace it with the Grail's or the Origin's type.
        DamageSource fallback = owner instanceof LivingEntity shooter
                ? this.damageSources().mobProjectile(this, shooter)
                : this.damageSources().thrown(this, owner);
        DamageSource source = Strikes.bullet(this, target, fallback);
        // Cleared so every round of a burst lands, instead of the later ones being swallowed by
        // the invulnerability window the first one left.
        if (target instanceof LivingEntity living) living.invulnerableTime = 0;
        target.hurt(source, this.damage);
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        if (this.level() instanceof ServerLevel level) {
            Vec3 at = result.getLocation();
            // Chips of the struck block.
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, level.getBlockState(result.getBlockPos())),
                    at.x, at.y, at.z, 6, 0.05, 0.05, 0.05, 0.1);
        }
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        // Every hit, on an entity or a block, spends the round.
        this.discard();
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Never hits its own shooter.
        return super.canHitEntity(entity) && entity != this.getOwner();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("Damage", this.damage);
        tag.putBoolean("Origin", this.origin);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.damage = tag.getFloat("Damage");
        this.origin = tag.getBoolean("Origin");
    }
}
