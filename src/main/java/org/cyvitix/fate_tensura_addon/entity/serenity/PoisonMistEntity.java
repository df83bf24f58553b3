/*
 * Server ticks move a poison cloud through two phases chosen by the synced LANDED flag. In the
 * first it falls under gravity to the ground that groundBelow finds. In the second it eases toward
 * a target radius derived from the total drop, shrinks to nothing near the end of its life, and
 * steps toward lower neighboring ground, falling again over a drop. Every ten ticks touch poisons
 * and hurts living entities inside the radius. Clients only draw particles from the synced RADIUS
 * and LANDED values. release should run before the first tick, or owner stays null and startY
 * stays 0.
 */
package org.cyvitix.fate_tensura_addon.entity.serenity;

import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.serenity.PoisonBodySkill;
import org.cyvitix.fate_tensura_addon.event.SerenityEvents;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A poison mist cloud. It falls from where it was released, spreads wider the farther
 * it has fallen, then lies on the ground and creeps toward lower neighboring ground.
 * Living entities inside, except the caster and the caster's allies, are poisoned and hurt.
 */
public class PoisonMistEntity extends Entity {
    /**
     * Read by client particles and by the server hit area. While landed, spread changes it by at
     * most 0.5 up or 0.6 down per tick.
     */
    private static final EntityDataAccessor<Float> RADIUS =
            SynchedEntityData.defineId(PoisonMistEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Selects fall or spread on the server and the particle style on the client.
     */
    private static final EntityDataAccessor<Boolean> LANDED =
            SynchedEntityData.defineId(PoisonMistEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Landed ticks before discard. tickCount above LIFE * 3 (1200) also discards, which ends a
     * cloud that never lands.
     */
    public static final int LIFE = 400;
    /**
     * Over the last 80 landed ticks (320 to 400) the wanted radius falls linearly to zero.
     */
    public static final int FADE = 80;
    /**
     * Downward speed grows by 0.04 per tick and is capped at 1.6 blocks per tick.
     */
    public static final double GRAVITY = 0.04;
    public static final double TERMINAL = 1.6;

    private static final DustParticleOptions PINK = new DustParticleOptions(new Vector3f(0.92F, 0.35F, 0.68F), 2.2F);
    private static final DustParticleOptions VIOLET = new DustParticleOptions(new Vector3f(0.42F, 0.18F, 0.7F), 2.6F);

    /**
     * Excluded from touch and resolved to the caster for poison and the damage source. When it is
     * null, the cloud applies plain fatal poison with no cause.
     */
    @Nullable private UUID owner;
    /**
     * Multiplier from release that scales the starting radius, the target radius and the damage.
     */
    private double wind = 1.0;
    /**
     * Height where the current fall began. Landing adds startY minus ground to fallen.
     */
    private double startY;
    /**
     * Drop summed over every fall. It drives targetRadius and heightFactor.
     */
    private double fallen;
    private double targetRadius;
    /**
     * -1 until the first landing, then counts spread ticks toward LIFE.
     */
    private int landedAge = -1;

    public PoisonMistEntity(EntityType<? extends PoisonMistEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * Starts half a block above the caster's feet. A modifier of 2 gives a starting radius of 5.
     */
    public void release(LivingEntity caster, double modifier) {
        this.owner = caster.getUUID();
        this.wind = modifier;
        this.startY = caster.getY();
        this.setPos(caster.getX(), caster.getY() + 0.5, caster.getZ());
        this.entityData.set(RADIUS, (float) (2.5 * modifier));
    }

    public float radius() { return this.entityData.get(RADIUS); }

    public boolean landed() { return this.entityData.get(LANDED); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(RADIUS, 2.5F);
        builder.define(LANDED, false);
    }

    /**
     * Starts at 1 with no drop and adds 1 per 8 blocks fallen, capped at 6 from 40 blocks. A
     * 16-block drop gives 3.
     */
    private double heightFactor() {
        return Math.min(6.0, 1.0 + this.fallen / 8.0);
    }

    /**
     * A landed cloud that ends up more than 0.6 above the ground falls again, so terrain dug out
     * from under it is followed.
     */
    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            this.show();
            return;
        }
        ServerLevel level = (ServerLevel) this.level();
        double ground = this.groundBelow(this.getX(), this.getZ());
        if (!this.landed() || this.getY() > ground + 0.6) {
            this.fall(ground);
        } else {
            this.spread(level, ground);
        }
        if (this.tickCount % 10 == 0) {
            this.touch(level);
        }
        if (this.landedAge > LIFE || this.tickCount > LIFE * 3) {
            this.discard();
        }
    }

    private void fall(double ground) {
        // Vertical speed carries over from the last tick, so it accelerates until it reaches the
        // terminal speed.
        double vy = Math.max(-TERMINAL, this.getDeltaMovement().y - GRAVITY);
        this.setDeltaMovement(0, vy, 0);
        double next = this.getY() + vy;
        if (next <= ground) {
            next = ground;
            // Drops since the last landing accumulate, so a cloud that creeps over a ledge grows
            // larger when it lands again.
            this.fallen += Math.max(0, this.startY - ground);
            this.startY = ground;
            // A 10-block drop with wind 1 gives 4 + 6 = 10, and the result never exceeds 48.
            this.targetRadius = Math.min(48.0, (4.0 + this.fallen * 0.6) * this.wind);
            this.entityData.set(LANDED, true);
            // Only the first landing starts the lifetime count; later landings keep counting.
            if (this.landedAge < 0) this.landedAge = 0;
            this.setDeltaMovement(0, 0, 0);
        }
        this.setPos(this.getX(), next, this.getZ());
    }

    private void spread(ServerLevel level, double ground) {
        this.landedAge++;
        float r = this.radius();
        // Before the fade the wanted radius is targetRadius. With a target of 10 at landedAge 360
        // it is 10 * 40 / 80 = 5.
        float want = (float) (this.landedAge > LIFE - FADE ? this.targetRadius * (LIFE - this.landedAge) / (double) FADE : this.targetRadius);
        this.entityData.set(RADIUS, r + Math.max(-0.6F, Math.min(0.5F, want - r)));

        // creep toward the lowest neighboring ground, like water seeking the lowest place
        if (this.landedAge % 10 == 0) {
            // Samples 8 directions at max(2, 0.4 * radius). A direction wins only if its ground is
            // more than 0.9 below the best so far, so the lowest clear drop is chosen. Level
            // ground produces no move.
            double best = ground;
            double bx = 0, bz = 0;
            for (int k = 0; k < 8; k++) {
                double a = Math.PI * 2 * k / 8;
                double step = Math.max(2.0, r * 0.4);
                double h = this.groundBelow(this.getX() + Math.cos(a) * step, this.getZ() + Math.sin(a) * step);
                if (h < best - 0.9) {
                    best = h;
                    bx = Math.cos(a);
                    bz = Math.sin(a);
                }
            }
            if (bx != 0 || bz != 0) {
                this.setPos(this.getX() + bx * 0.8, this.getY(), this.getZ() + bz * 0.8);
                double below = this.groundBelow(this.getX(), this.getZ());
                if (below < this.getY() - 1.5) { // moved over a drop: it falls again
                    // Resets the fall origin so the next landing adds only this new drop.
                    this.startY = this.getY();
                    this.entityData.set(LANDED, false);
                }
            }
        }
        // hug the ground below us
        this.setPos(this.getX(), Math.max(this.groundBelow(this.getX(), this.getZ()), this.getY() - 0.2), this.getZ());
    }

    /**
     * Scans down up to 96 blocks from half a block above the cloud and returns the top of the
     * first motion-blocking block, so ceilings above are ignored. If that scan finds nothing, it
     * falls back to the column heightmap.
     */
    private double groundBelow(double x, double z) {
        BlockPos at = BlockPos.containing(x, this.getY() + 0.5, z);
        for (int dy = 0; dy < 96; dy++) {
            BlockPos p = at.below(dy);
            if (p.getY() < this.level().getMinBuildHeight()) break;
            if (this.level().getBlockState(p).blocksMotion()) return p.getY() + 1.0;
        }
        return this.level().getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
    }

    /**
     * The box reaches 1 below and 3 above when landed, or r above while falling. Entities are then
     * limited to a horizontal circle of radius r. With h = 3 and wind 1 the amplifier is min(4, 4)
     * = 4 and the damage is 9.
     */
    private void touch(ServerLevel level) {
        double r = this.radius();
        double h = this.heightFactor();
        // The caster counts only if it is currently loaded in this level as a living entity.
        LivingEntity caster = this.owner == null ? null : (level.getEntity(this.owner) instanceof LivingEntity l ? l : null);
        AABB box = new AABB(this.getX() - r, this.getY() - 1.0, this.getZ() - r,
                this.getX() + r, this.getY() + (this.landed() ? 3.0 : r), this.getZ() + r);
        int amplifier = (int) Math.min(4, 1 + Math.floor(h));
        float damage = (float) (3.0 * h * this.wind);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, candidate ->
                candidate.isAlive() && candidate.getUUID() != null && !candidate.getUUID().equals(this.owner)
                        && Math.hypot(candidate.getX() - this.getX(), candidate.getZ() - this.getZ()) <= r)) {
            if (e instanceof Player p && (p.isCreative() || p.isSpectator())) continue;
            // Ally checks need a resolved caster. Without one, only the owner UUID and creative or
            // spectator players are spared.
            if (caster != null && AgeOfBabylonSkill.ally(caster, e)) continue; // the fog harms no friend
            if (caster != null) {
                // Both branches last 120 ticks. The caster branch routes through SerenityEvents so
                // the caster is passed along with the poison.
                SerenityEvents.poison(e, caster, amplifier, 120);
            } else {
                e.addEffect(new MobEffectInstance(
                        TensuraMobEffects.getReference(TensuraMobEffects.FATAL_POISON), 120, amplifier));
            }
            e.hurt(this.source(level, caster), damage);
        }
    }

    /**
     * Uses PoisonBodySkill's damage type, with this cloud as the direct entity and the caster
     * (possibly null) as the cause. It throws if that type is missing from the registry.
     */
    private DamageSource source(ServerLevel level, @Nullable LivingEntity caster) {
        return new DamageSource(
                level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                        .getHolderOrThrow(PoisonBodySkill.DAMAGE_TYPE),
                this, caster);
    }

    private void show() {
        float r = this.radius();
        SimpleParticleType mist = AllParticles.POISON_MIST.get();
        // A radius of 10 gives 3 + 16 = 19 particles, with at most 45.
        int n = Math.min(45, (int) (3.0 + r * 1.6));
        for (int i = 0; i < n; i++) {
            double a = this.random.nextDouble() * Math.PI * 2;
            // Taking the square root of the random value spreads particles evenly over the disc
            // rather than crowding them at the center.
            double d = Math.sqrt(this.random.nextDouble()) * r;
            double x = this.getX() + Math.cos(a) * d;
            double z = this.getZ() + Math.sin(a) * d;
            if (this.landed()) {
                this.level().addParticle(mist, x, this.getY() + 0.15 + this.random.nextDouble() * 0.9, z,
                        Math.cos(a) * 0.03, 0.0, Math.sin(a) * 0.03); // drifting along the ground
            } else {
                this.level().addParticle(mist, x, this.getY() + (this.random.nextDouble() - 0.5) * r, z,
                        0.0, this.getDeltaMovement().y * 0.6, 0.0); // shedding as it falls
            }
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < 128.0 * 128.0;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Restores every field written by addAdditionalSaveData, so a reloaded cloud resumes its
        // phase, radius and lifetime.
        if (tag.hasUUID("Owner")) this.owner = tag.getUUID("Owner");
        this.wind = tag.getDouble("Wind");
        this.startY = tag.getDouble("StartY");
        this.fallen = tag.getDouble("Fallen");
        this.targetRadius = tag.getDouble("Target");
        this.landedAge = tag.getInt("LandedAge");
        this.entityData.set(LANDED, tag.getBoolean("Landed"));
        this.entityData.set(RADIUS, tag.getFloat("Radius"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.owner != null) tag.putUUID("Owner", this.owner);
        tag.putDouble("Wind", this.wind);
        tag.putDouble("StartY", this.startY);
        tag.putDouble("Fallen", this.fallen);
        tag.putDouble("Target", this.targetRadius);
        tag.putInt("LandedAge", this.landedAge);
        tag.putBoolean("Landed", this.landed());
        tag.putFloat("Radius", this.radius());
    }
}
