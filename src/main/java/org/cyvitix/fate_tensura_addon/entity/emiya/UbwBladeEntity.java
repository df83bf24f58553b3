/*
 * Spawns a blade at a given point, lets it hover in place for HOVER ticks while turning to face
 * its mark, then moves it straight at the mark at SPEED blocks per tick by setting its position
 * directly, without collision. Within reach, the server runs strike, which discards a projectile
 * mark or hurts any other mark by the stored damage, then discards the blade. The blade also
 * discards itself after LIFE ticks or once its mark is gone or dead. The mark is kept as a synced
 * entity id and looked up again each tick.
 */
package org.cyvitix.fate_tensura_addon.entity.emiya;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/**
 * Unlimited Blade Works blade: hovers briefly where it was spawned, aimed at its mark, then flies
 * at it and strikes (damage for entities, discard for projectiles). Passes through blocks and is
 * never saved, so it does not survive a restart.
 */
public class UbwBladeEntity extends Projectile {
    private static final EntityDataAccessor<ItemStack> BLADE =
            SynchedEntityData.defineId(UbwBladeEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<Integer> MARK =
            SynchedEntityData.defineId(UbwBladeEntity.class, EntityDataSerializers.INT);
    /**
     * HOVER is the still phase in ticks; LIFE counts from spawn, so the hover time is part of it.
     */
    public static final int HOVER = 8;
    public static final int LIFE = 120;
    public static final double SPEED = 2.4;
    /**
     * Server-side strike damage, set only by the full constructor; the type-only constructor
     * leaves it 0.
     */
    private float damage;

    public UbwBladeEntity(EntityType<? extends UbwBladeEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public UbwBladeEntity(Level level, LivingEntity owner, ItemStack blade, Entity mark,
                          float damage, Vec3 at) {
        this(AllEntities.UBW_BLADE.get(), level);
        this.setOwner(owner);
        // Keeps a single-item copy so the caller's stack is not changed or shared.
        this.entityData.set(BLADE, blade.copyWithCount(1));
        this.entityData.set(MARK, mark.getId());
        this.damage = damage;
        this.setPos(at);
        this.face(mark.getBoundingBox().getCenter().subtract(at));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(BLADE, new ItemStack(Items.IRON_SWORD));
        builder.define(MARK, -1);
    }

    public ItemStack blade() {
        return this.entityData.get(BLADE);
    }

    /**
     * Yaw is atan2(x, z) in degrees and pitch is atan2(y, horizontal distance). Example: (1, 0, 0)
     * gives yaw 90 and pitch 0; straight up gives pitch 90. A direction under 0.001 blocks long
     * leaves the rotation as it was.
     */
    private void face(Vec3 dir) {
        if (dir.lengthSqr() < 1.0E-6) return;
        this.setYRot((float) (Math.atan2(dir.x, dir.z) * 180.0 / Math.PI));
        this.setXRot((float) (Math.atan2(dir.y, dir.horizontalDistance()) * 180.0 / Math.PI));
    }

    @Override
    public void tick() {
        // The previous rotation is stored before anything turns the blade, so each frame blends
        // from last tick's facing to this tick's.
        this.xRotO = this.getXRot();
        this.yRotO = this.getYRot();
        super.tick();
        Entity mark = this.level().getEntity(this.entityData.get(MARK));
        if (mark != null) this.face(mark.getBoundingBox().getCenter().subtract(this.position()));
        if (this.tickCount > HOVER && mark != null) {
            Vec3 to = mark.getBoundingBox().getCenter().subtract(this.position());
            // Reach is one tick of travel plus 60% of the mark's width, and 0.6 more for
            // projectiles. Example: a 0.6-wide mob gives 2.4 + 0.36 = 2.76.
            double reach = SPEED + mark.getBbWidth() * 0.6 + (mark instanceof Projectile ? 0.6 : 0);
            // Only the server strikes; the client copy keeps moving until the discard reaches it.
            if (to.length() <= reach && this.level() instanceof ServerLevel level) {
                this.strike(level, mark);
                return;
            }
            this.setDeltaMovement(to.normalize().scale(SPEED));
        } else {
            // During the hover, or with no mark, the blade stands still.
            this.setDeltaMovement(Vec3.ZERO);
        }
        // Moves by setting the position directly, so blocks never stop it.
        this.setPos(this.position().add(this.getDeltaMovement()));
        if (this.level() instanceof ServerLevel level) {
            if (this.tickCount <= HOVER && this.tickCount % 2 == 0) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY(), this.getZ(),
                        2, 0.2, 0.2, 0.2, 0.02);
            }
            // A mark that cannot be found ends the blade even during the hover phase.
            if (this.tickCount > LIFE || mark == null || !mark.isAlive()) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY(), this.getZ(),
                        6, 0.2, 0.2, 0.2, 0.05);
                this.discard();
            }
        }
    }

    private void strike(ServerLevel level, Entity mark) {
        if (mark instanceof Projectile) {
            level.sendParticles(ParticleTypes.FLASH, mark.getX(), mark.getY(), mark.getZ(),
                    1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.CRIT, mark.getX(), mark.getY(), mark.getZ(),
                    14, 0.3, 0.3, 0.3, 0.4);
            level.playSound(null, mark.getX(), mark.getY(), mark.getZ(),
                    SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.5F, 1.8F);
            mark.discard();
        } else {
            Entity owner = this.getOwner();
            // The blade is the direct source and the owner, which may be null, is the attacker.
            mark.hurt(this.damageSources().thrown(this, owner), this.damage);
            level.sendParticles(ParticleTypes.CRIT, mark.getX(), mark.getY(0.6), mark.getZ(),
                    8, 0.2, 0.3, 0.2, 0.3);
            level.playSound(null, mark.getX(), mark.getY(), mark.getZ(),
                    SoundEvents.TRIDENT_HIT, SoundSource.PLAYERS, 0.6F, 1.3F);
        }
        // Discarded after either kind of strike, so each blade hits once.
        this.discard();
    }

    /**
     * Never saved, matching the empty save hooks; the stored mark and damage would not survive a
     * reload anyway.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
