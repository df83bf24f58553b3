/*
 * Keeps a 9 by 6 by 0.6 solid box whose orientation is synced through ALONG_X, so clients build
 * the same collision shape. raise must be called on the server after spawning; until then the wall
 * has no owner and a life of 0, and it crumbles on its first server tick. On the server, hits from
 * non-allies lower hp, and each tick sweeps and destroys hostile projectiles while crediting the
 * caster with charge. crumble ends it once hp reaches 0, the caster cannot be found or tickCount
 * reaches life.
 */
package org.cyvitix.fate_tensura_addon.entity.enkidu;

import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.jetbrains.annotations.Nullable;

/**
 * A solid wall of raised gold. Hostile projectiles that reach it are destroyed;
 * it crumbles when its hit points run out, its caster is gone or its duration ends.
 */
public class GoldenWallEntity extends Entity {

    public static final double WIDTH = 9.0;
    public static final double HEIGHT = 6.0;
    public static final double THICK = 0.6;
    public static final int RISE = 10;
    /** Charge given to the caster for each projectile the wall absorbs. */
    public static final double CHARGE_PER_PROJECTILE = 1000.0;
    /**
     * True runs the 9-block width along X, false along Z.
     */
    private static final EntityDataAccessor<Boolean> ALONG_X = SynchedEntityData.defineId(
        GoldenWallEntity.class, EntityDataSerializers.BOOLEAN
    );

    @Nullable
    private UUID owner;
    /**
     * Server-only; it is neither synced nor saved.
     */
    private float hp;
    /**
     * Lifetime compared directly with tickCount.
     */
    private int life;

    public GoldenWallEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void raise(LivingEntity owner, boolean alongX, float hp, int ticks) {
        this.owner = owner.getUUID();
        this.hp = hp;
        this.life = ticks;
        this.entityData.set(ALONG_X, alongX);
        // Rebuilt here as well, since setting ALONG_X to the value it already holds, true by
        // default, does not fire onSyncedDataUpdated.
        this.setBoundingBox(this.makeBoundingBox());
    }

    public boolean alongX() {
        return this.entityData.get(ALONG_X);
    }

    @Override
    protected AABB makeBoundingBox() {
        // The entity data may not exist yet when this is first called during construction.
        if (this.entityData == null) {
            return super.makeBoundingBox();
        }
        // At (0, 64, 0) along X the box spans X -4.5 to 4.5, Y 64 to 70 and Z -0.3 to 0.3. It
        // rises from the feet rather than being centred on them.
        double half = WIDTH / 2.0;
        double t = THICK / 2.0;
        return this.alongX()
            ? new AABB(this.getX() - half, this.getY(), this.getZ() - t, this.getX() + half, this.getY() + HEIGHT, this.getZ() + t)
            : new AABB(this.getX() - t, this.getY(), this.getZ() - half, this.getX() + t, this.getY() + HEIGHT, this.getZ() + half);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Lets clients rebuild the box when the orientation arrives.
        if (ALONG_X.equals(key)) this.setBoundingBox(this.makeBoundingBox());
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        builder.define(ALONG_X, true);
    }

    /**
     * Solid to other entities and hittable, so attacks reach hurt.
     */
    @Override
    public boolean canBeCollidedWith() {
        return true;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!(this.level() instanceof ServerLevel level) || this.isRemoved()) return false;
        // Allies of the caster cannot damage the wall.
        if (source.getEntity() instanceof LivingEntity attacker
            && this.owner != null && level.getEntity(this.owner) instanceof LivingEntity caster
            && AgeOfBabylonSkill.ally(caster, attacker)) {
            return false;
        }
        // A source with no living entity, or a caster who cannot be found, skips the ally check,
        // and its damage always counts.
        this.hp -= amount;
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.GOLD_BLOCK.defaultBlockState()), this.getX(), this.getY() + HEIGHT / 2.0, this.getZ(), 10, 1.5, 1.5, 1.5, 0.1);
        level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.5F, 1.4F);
        if (this.hp <= 0.0F) {
            this.crumble(level);
        }
        // Reports the hit as taken even on the blow that crumbles the wall.
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(this.level() instanceof ServerLevel level)) return;
        LivingEntity caster = this.owner != null && level.getEntity(this.owner) instanceof LivingEntity c ? c : null;
        if (caster == null || this.tickCount >= this.life) {
            this.crumble(level);
            return;
        }
        // Absorb hostile projectiles, turning each one into charge for the caster.
        for (Projectile projectile : level.getEntitiesOfClass(Projectile.class, this.getBoundingBox().inflate(0.8))) {
            // Weapons of type BabylonWeaponProjectile always pass, while shots with no living
            // owner are destroyed like hostile ones.
            if (projectile instanceof BabylonWeaponProjectile) continue;
            if (projectile.getOwner() instanceof LivingEntity shooter && AgeOfBabylonSkill.ally(caster, shooter)) continue;
            level.sendParticles(ParticleTypes.END_ROD, projectile.getX(), projectile.getY(), projectile.getZ(), 8, 0.2, 0.2, 0.2, 0.05);
            projectile.discard();
            AgeOfBabylonSkill.addCharge(caster, CHARGE_PER_PROJECTILE);
        }
    }

    private void crumble(ServerLevel level) {
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.GOLD_BLOCK.defaultBlockState()), this.getX(), this.getY() + HEIGHT / 2.0, this.getZ(), 60, 3.0, 2.0, 3.0, 0.1);
        level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 1.5F, 0.6F);
        this.discard();
    }

    /**
     * Nothing is saved, so a reloaded wall has no owner and crumbles on its first server tick.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Renders within 160 blocks, as 25600 is 160 squared.
        return distance < 25600.0;
    }
}
