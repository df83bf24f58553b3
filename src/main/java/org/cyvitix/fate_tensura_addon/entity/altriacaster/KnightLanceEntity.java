package org.cyvitix.fate_tensura_addon.entity.altriacaster;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.altriacaster.BellMagic;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/**
 * A knight's lance: fired from the hand, hovered over the field, or dropped from
 * the sky. A straight-flying projectile that explodes on an entity or a block,
 * hurting everything around the impact and bursting into cyan light.
 *
 * <h3>Flight</h3>
 * Travel is checked as a segment from one tick's position to the next, so a lance
 * is stopped by a wall it crosses in a single tick instead of flying through it.
 */
public class KnightLanceEntity extends Projectile {

    /**
     * Synced for the renderer; the default (0, -1, 0) points straight down.
     */
    private static final EntityDataAccessor<Float> DIR_X =
            SynchedEntityData.defineId(KnightLanceEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DIR_Y =
            SynchedEntityData.defineId(KnightLanceEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DIR_Z =
            SynchedEntityData.defineId(KnightLanceEntity.class, EntityDataSerializers.FLOAT);

    private static final int HOVER = 0;   // parked over the field, waiting
    private static final int FLY = 1;   // thrown from the hand
    private static final int FALL = 2;   // dropped onto a point

    private int mode;
    /**
     * Compared with tickCount, so it is a tick since spawn, not a countdown.
     */
    private int wait;   // hover: tick to fire at / fall: tick to drop at
    private float damage;
    private LivingEntity mark;
    /**
     * Step per tick; stays zero while hovering or held before a drop.
     */
    private Vec3 vel = Vec3.ZERO;

    public KnightLanceEntity(EntityType<? extends KnightLanceEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DIR_X, 0.0F);
        builder.define(DIR_Y, -1.0F);
        builder.define(DIR_Z, 0.0F);
    }

    /** The direction the lance is pointing — the shaft follows it. */
    public Vec3 dir() {
        return new Vec3(this.entityData.get(DIR_X), this.entityData.get(DIR_Y),
                this.entityData.get(DIR_Z));
    }

    private void point(Vec3 d) {
        d = d.normalize();
        this.entityData.set(DIR_X, (float) d.x);
        this.entityData.set(DIR_Y, (float) d.y);
        this.entityData.set(DIR_Z, (float) d.z);
    }

    /**
     * Only builds the lance; each caller adds it to the level.
     */
    private static KnightLanceEntity make(ServerLevel level, FairyKnightEntity knight, Vec3 at,
            int mode, int wait, float damage) {
        KnightLanceEntity l = new KnightLanceEntity(AllEntities.KNIGHT_LANCE.get(), level);
        l.setOwner(knight);
        l.mode = mode;
        l.wait = wait;
        l.damage = damage;
        l.setPos(at);
        return l;
    }

    /** Hover over the field aimed at the mark, hold, then fly at it. */
    public static void hover(ServerLevel level, FairyKnightEntity knight, Vec3 at, int wait,
            LivingEntity mark, float damage) {
        KnightLanceEntity l = make(level, knight, at, HOVER, wait, damage);
        l.mark = mark;
        l.point(mark.getBoundingBox().getCenter().subtract(at));
        level.addFreshEntity(l);
        level.playSound(null, l.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.HOSTILE, 1.0F, 1.6F);
    }

    /** One lance leaving the hand along a fixed line. */
    public static void fire(ServerLevel level, FairyKnightEntity knight, Vec3 at, Vec3 dir,
            float damage) {
        KnightLanceEntity l = make(level, knight, at, FLY, 0, damage);
        // A hand-thrown lance moves 1.3 blocks a tick; a hover launch uses 1.4.
        l.vel = dir.normalize().scale(1.3D);
        l.point(dir);
        level.addFreshEntity(l);
    }

    /** Raised, held, then dropped straight down. */
    public static void fall(ServerLevel level, FairyKnightEntity knight, Vec3 at, int wait,
            float damage) {
        KnightLanceEntity l = make(level, knight, at, FALL, wait, damage);
        l.point(new Vec3(0.0D, -1.0D, 0.0D));
        level.addFreshEntity(l);
    }

    @Override
    public void tick() {
        super.tick();
        if (!(this.level() instanceof ServerLevel level)) return;
        // The 200-tick cap includes hover and hold time, so a wait of 200 or more never fires.
        if (!(this.getOwner() instanceof FairyKnightEntity knight) || !knight.isAlive()
                || tickCount > 200) {
            this.discard();
            return;
        }

        if (mode == HOVER) {
            // Keeps tracking the mark; once it dies the last direction is kept and the launch
            // follows it.
            if (mark != null && mark.isAlive()) {
                point(mark.getBoundingBox().getCenter().subtract(this.position()));
            }
            // Before wait, nothing below runs, so a hovering lance cannot hit anything. There is
            // no return after the switch, so it moves on the launch tick itself.
            if (tickCount < wait) return;
            mode = FLY;
            // dir() is unit length, so launch speed is exactly 1.4.
            vel = dir().scale(1.4D);
            level.playSound(null, this.blockPosition(), SoundEvents.TRIDENT_THROW.value(),
                    SoundSource.HOSTILE, 1.2F, 1.4F);
        }
        if (mode == FALL) {
            if (tickCount < wait) return;
            if (tickCount == wait) {
                level.playSound(null, this.blockPosition(), SoundEvents.TRIDENT_THROW.value(),
                        SoundSource.HOSTILE, 1.0F, 0.8F);
            }
            // straight drop at a fixed speed
            vel = new Vec3(0.0D, -1.8D, 0.0D);
        }

        Vec3 pos = this.position();
        Vec3 next = pos.add(vel);
        double reach = mode == FALL ? 1.2D : 0.7D;

        // The first creature along this tick's path sets the lance off.
        // The lance never hits its own knight.
        BlockHitResult block = level.clip(new ClipContext(pos, next,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this));
        Vec3 end = block.getType() != HitResult.Type.MISS ? block.getLocation() : next;
        LivingEntity hit = level
                .getEntitiesOfClass(LivingEntity.class, new AABB(pos, end).inflate(reach),
                        e -> e != knight && e.isAlive()
                                && level.clip(new ClipContext(pos, e.getBoundingBox().getCenter(),
                                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                                        .getType() == HitResult.Type.MISS)
                .stream()
                .min(Comparator.comparingDouble(e -> e.getBoundingBox().getCenter().distanceToSqr(pos)))
                .orElse(null);
        if (hit != null) {
            explode(level, knight, hit.getBoundingBox().getCenter());
            return;
        }
        // ...or a block in the way
        if (block.getType() != HitResult.Type.MISS) {
            explode(level, knight, block.getLocation());
            return;
        }

        this.setPos(next);
        this.setDeltaMovement(vel);
        // keep the yaw in line with the flight
        this.setYRot((float) (Mth.atan2(vel.x, vel.z) * Mth.RAD_TO_DEG));
    }

    private void explode(ServerLevel level, FairyKnightEntity knight, Vec3 at) {
        // FALL blasts 2.2 blocks, otherwise 1.4. The box is a cube, so a fall hits anything within
        // a 4.4-wide cube.
        double r = mode == FALL ? 2.2D : 1.4D;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(r), e -> e != knight && e.isAlive())) {
            e.hurt(this.damageSources().mobProjectile(this, knight), damage);
        }
        BellMagic.burst(level, BellMagic.CYAN, at);
        level.playSound(null, BlockPos.containing(at), SoundEvents.AMETHYST_BLOCK_BREAK,
                SoundSource.HOSTILE, 1.5F, 0.8F);
        this.discard();
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < 96.0D * 96.0D;
    }

    /**
     * No fields of this class are saved; after a reload mode is HOVER, wait 0, damage 0 and mark
     * null.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
