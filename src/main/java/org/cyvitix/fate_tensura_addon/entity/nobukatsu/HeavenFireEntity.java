/*
 * Moves a projectile along a straight line at fixed velocity: fall spawns it with its direction
 * scaled to SPEED. Each server tick it ray-traces from its position to the next one against block
 * colliders and fluids. A hit passes the impact point to burst, which plays effects, burns the
 * owner's foes inside a sphere and removes the projectile; otherwise it moves on until its life
 * runs out. Clients move their copy by the same velocity and draw a trail but never test for
 * collisions. Nothing is saved, and the owner UUID lives only in memory.
 */
package org.cyvitix.fate_tensura_addon.entity.nobukatsu;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha.ChachaAura;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.jetbrains.annotations.Nullable;

/**
 * A falling fireball that flies in a straight line and bursts on the first block it meets,
 * burning the owner's foes around the impact.
 */
public class HeavenFireEntity extends Entity {
    public static final double SPEED = 1.3;
    /**
     * Tested as a squared distance of 6.25 from the impact point.
     */
    public static final double RADIUS = 2.5;
    public static final float DAMAGE = 10.0f;

    @Nullable
    private UUID owner;
    /**
     * Counted down on the server before the collision test, so the hundredth tick discards without
     * testing; at most 99 steps of 1.3 give about 129 blocks of travel.
     */
    private int life = 100;

    public HeavenFireEntity(EntityType<? extends HeavenFireEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        setNoGravity(true);
    }

    /** Launches a fireball from {@code from} toward {@code at}. */
    public static void fall(ServerLevel level, LivingEntity nobunaga,
                            Vec3 from, Vec3 at) {
        HeavenFireEntity fire = AllEntities.HEAVEN_FIRE
                .get().create(level);
        // If create returns null, nothing is spawned and no error is raised.
        if (fire == null) return;
        fire.owner = nobunaga.getUUID();
        fire.setPos(from);
        // Only the direction from from to at counts; the speed is SPEED whatever the distance
        // between the points.
        fire.setDeltaMovement(at.subtract(from).normalize().scale(SPEED));
        level.addFreshEntity(fire);
    }

    /**
     * No synced fields; the client trail reads the position and velocity instead.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 pos = position();
        Vec3 move = getDeltaMovement();
        Vec3 next = pos.add(move);

        if (level().isClientSide()) {
            // Four flames per tick at random points up to two steps back along the path, jittered
            // by up to 0.2 on x and z and drifting backward at 5% of the velocity.
            for (int i = 0; i < 4; i++) {
                double f = random.nextDouble();
                level().addParticle(AllParticles.SOLAR_FLAME.get(),
                        pos.x - move.x * f * 2.0 + (random.nextDouble() - 0.5) * 0.4,
                        pos.y - move.y * f * 2.0,
                        pos.z - move.z * f * 2.0 + (random.nextDouble() - 0.5) * 0.4,
                        -move.x * 0.05, -move.y * 0.05, -move.z * 0.05);
            }
            // A core particle on every other tick, and below it smoke on about one tick in three,
            // three steps behind.
            if (tickCount % 2 == 0) {
                level().addParticle(AllParticles.SOLAR_CORE.get(),
                        pos.x, pos.y, pos.z, 0, 0, 0);
            }
            if (random.nextInt(3) == 0) {
                level().addParticle(ParticleTypes.LARGE_SMOKE,
                        pos.x - move.x * 3, pos.y - move.y * 3, pos.z - move.z * 3,
                        0, 0.02, 0);
            }
            // Clients advance their copy with no collision test; it goes away when the server
            // discards the entity.
            setPos(next);
            return;
        }
        if (--life <= 0) {
            discard();
            return;
        }

        // The segment from pos to next is tested against block collision shapes and any fluid, so
        // a water or lava surface also sets it off; entities in the path are not tested.
        HitResult hit = level().clip(new ClipContext(pos, next,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this));
        if (hit.getType() != HitResult.Type.MISS) {
            // burst discards the entity, so it never moves past the impact point.
            burst((ServerLevel) level(), hit.getLocation());
            return;
        }
        setPos(next);
    }

    private void burst(ServerLevel level, Vec3 at) {
        // Online players are tried first, then entities loaded in this level; a player is accepted
        // here whatever dimension they are in.
        LivingEntity from = owner == null ? null : level.getServer().getPlayerList().getPlayer(owner);
        if (from == null && owner != null && level.getEntity(owner) instanceof LivingEntity living) {
            from = living;
        }

        // The effects play whether or not an owner is found; only the damage depends on one.
        level.sendParticles(AllParticles.SOLAR_CORE.get(),
                at.x, at.y + 0.3, at.z, 2, 0.2, 0.1, 0.2, 0.0);
        level.sendParticles(AllParticles.SOLAR_FLAME.get(),
                at.x, at.y + 0.3, at.z, 24, 0.9, 0.3, 0.9, 0.04);
        level.sendParticles(ParticleTypes.LAVA, at.x, at.y + 0.2, at.z, 8, 0.6, 0.2, 0.6, 0.0);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y + 0.5, at.z, 6, 0.6, 0.4, 0.6, 0.02);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.FIRECHARGE_USE,
                SoundSource.HOSTILE, 1.2f, 0.6f);

        if (from != null) {
            LivingEntity nobunaga = from;
            // A box reaching 2.5 from the impact, trimmed to a sphere by the squared-distance test
            // and limited to the owner's foes.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(at, at).inflate(RADIUS),
                    e -> e.isAlive() && e.distanceToSqr(at) <= RADIUS * RADIUS
                            && ChachaAura.foe(nobunaga, e))) {
                // The generic fire source carries no attacker, and ignition follows even when hurt
                // refuses the damage.
                e.hurt(level.damageSources().onFire(), DAMAGE);
                e.igniteForSeconds(5);
            }
        }
        discard();
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Not saved, so a fireball still in flight at an unload is lost.
        return false;
    }

    public boolean shouldRenderAtSqrDistance(double distance) {
        // The distance arrives squared, so this renders out to 128 blocks.
        return distance < 128 * 128;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
