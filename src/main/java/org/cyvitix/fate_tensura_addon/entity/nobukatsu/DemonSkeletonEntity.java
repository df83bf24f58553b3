/*
 * Each server tick looks the owner up by the stored UUID. If that lookup fails or the owner no
 * longer qualifies, the servant despawns with a burst of smoke; otherwise it moves into place and
 * runs a small attack state machine. A synced swing counter counts the animation down, and the
 * blow lands partway through it on the target remembered when the swing began. A private cooldown
 * counter then holds off the next target search. Clients only scatter flame particles, and only
 * the owner UUID goes to NBT, while the counters and the remembered target stay in memory.
 */
package org.cyvitix.fate_tensura_addon.entity.nobukatsu;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha.ChachaAura;
import org.cyvitix.fate_tensura_addon.nobukatsu.Billionfold;
import org.jetbrains.annotations.Nullable;

/**
 * A skeletal servant that follows its owner while Billionfold is active and swings a flaming blade
 * at nearby foes. It cannot be picked or hurt, is not saved, and vanishes in smoke once the owner
 * is gone or Billionfold ends.
 */
public class DemonSkeletonEntity extends Entity {
    /**
     * Synced, so the client reads the same countdown that swing() returns; only the server writes
     * it, from tick.
     */
    private static final EntityDataAccessor<Integer> SWING = SynchedEntityData
            .defineId(DemonSkeletonEntity.class, EntityDataSerializers.INT);

    public static final int SWING_TICKS = 14;
    /**
     * Counted from the start of a swing: the counter starts at 14, so the blow lands when it reads
     * 7, on the eighth tick of the swing.
     */
    public static final int HIT_AT = 7;
    /**
     * Idle ticks after a swing finishes, since ready is only decremented while no swing runs; with
     * a target always present, swings start 44 ticks apart (14 swinging plus 30 idle).
     */
    public static final int COOLDOWN = 30;
    /**
     * Used for both ways of choosing a target, as a squared limit of 196 against the squared
     * distance from the servant, not from the owner.
     */
    public static final double REACH = 14.0;

    /** The entity that raised it. */
    @Nullable
    private UUID owner;
    /**
     * Cooldown counter; it starts at 0, so the first idle server tick searches at once, and it
     * keeps falling below zero while nothing is found, so each later idle tick searches again.
     */
    private int ready;

    /** Target of the current swing; the blow lands mid-animation. */
    @Nullable
    private LivingEntity striking;

    public DemonSkeletonEntity(EntityType<? extends DemonSkeletonEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        setNoGravity(true);
    }

    /**
     * Stores the owner's UUID for later lookups and places the servant behind them at once instead
     * of on the next tick.
     */
    public void bind(LivingEntity nobunaga) {
        this.owner = nobunaga.getUUID();
        follow(nobunaga);
    }

    @Nullable
    public UUID owner() {
        return owner;
    }

    /** Ticks left in the current swing; zero when idle. */
    public int swing() {
        return this.entityData.get(SWING);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SWING, 0);
    }

    /**
     * Online players are checked first, and a player in another dimension yields null, which makes
     * tick despawn the servant; a non-player owner is found only among entities loaded in this
     * level.
     */
    @Nullable
    private LivingEntity owner(ServerLevel level) {
        if (owner == null) return null;
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
        if (player != null) return player.level() == level ? player : null;
        return level.getEntity(owner) instanceof LivingEntity living ? living : null;
    }

    /** Stands just behind the owner, facing the same way. */
    private void follow(LivingEntity nobunaga) {
        float yaw = nobunaga.getYRot();
        double r = Math.toRadians(yaw);
        // (sin, -cos) reverses the facing vector for this yaw: at yaw 0 the owner faces +Z, so the
        // servant sits 1.4 blocks toward -Z at the owner's height.
        Vec3 back = new Vec3(Math.sin(r), 0, -Math.cos(r))
                .scale(1.4);
        moveTo(nobunaga.getX() + back.x, nobunaga.getY(), nobunaga.getZ() + back.z, yaw, 0);
    }

    @Override
    public void tick() {
        super.tick();
        // The client copy only emits flames, on about one tick in three, in a 2 by 1.5 by 2 box
        // above the servant's feet; all the logic below runs on the server.
        if (!(level() instanceof ServerLevel level)) {
            if (random.nextInt(3) == 0) {
                level().addParticle(ParticleTypes.FLAME,
                        getX() + (random.nextDouble() - 0.5) * 2, getY() + random.nextDouble() * 1.5,
                        getZ() + (random.nextDouble() - 0.5) * 2, 0, 0.04, 0);
            }
            return;
        }
        LivingEntity nobunaga = owner(level);
        // A missing, dead or no longer Billionfold owner ends the servant, including an owner left
        // null because no Owner tag was read.
        if (nobunaga == null || !nobunaga.isAlive() || !Billionfold.active(nobunaga)) {
            level.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 3, getZ(), 30, 1.0, 2.0, 1.0, 0.02);
            discard();
            return;
        }
        follow(nobunaga);

        int swing = swing();
        if (swing > 0) {
            this.entityData.set(SWING, swing - 1);
            // swing still holds the value read before the decrement, so this matches once per
            // swing, when it reads 7; the remembered target is hit wherever it then is, with no
            // reach check.
            if (SWING_TICKS - swing == HIT_AT && striking != null && striking.isAlive()) {
                strike(level, nobunaga, striking);
            }
            // Returning here keeps the cooldown from counting down during a swing.
            return;
        }
        // After a swing ready is 30, so idle ticks return while it falls through 29 to 1 and the
        // search runs on the tick it reaches 0.
        if (--ready > 0) return;

        LivingEntity target = target(level, nobunaga);
        if (target == null) return;

        // Starting a swing fixes the target, sets the counter to 14 for clients and reloads the
        // cooldown.
        this.striking = target;
        this.entityData.set(SWING, SWING_TICKS);
        this.ready = COOLDOWN;
        level.playSound(null, blockPosition(), SoundEvents.WITHER_SKELETON_AMBIENT,
                SoundSource.HOSTILE, 1.6f, 0.5f);
    }

    /** Prefers what the owner is fighting, otherwise the nearest foe within reach. */
    @Nullable
    private LivingEntity target(ServerLevel level, LivingEntity nobunaga) {
        // A Mob owner's own target comes first; any other owner, or a Mob with no target, falls
        // back to the last entity it hurt.
        LivingEntity fought = nobunaga instanceof Mob mob && mob.getTarget() != null
                ? mob.getTarget() : nobunaga.getLastHurtMob();
        // The 200-tick recency test uses the owner's last-hurt timestamp even for a getTarget
        // candidate, and a candidate at exactly 14 blocks passes here but would fail the strict
        // test below.
        if (fought != null && fought.isAlive() && fought.distanceToSqr(this) <= REACH * REACH
                && nobunaga.tickCount - nobunaga.getLastHurtMobTimestamp() < 200) return fought;

        LivingEntity best = null;
        double bestD = REACH * REACH;
        // The box reaches past 14 blocks at its corners; the squared-distance test trims it to a
        // sphere and keeps the nearest foe, or leaves null if there is none.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(REACH),
                e -> e.isAlive() && ChachaAura.foe(nobunaga, e))) {
            double d = e.distanceToSqr(this);
            if (d < bestD) {
                bestD = d;
                best = e;
            }
        }
        return best;
    }

    /** Magic damage scaled from the owner's attack, with knockback and fire. */
    private void strike(ServerLevel level, LivingEntity nobunaga, LivingEntity target) {
        AttributeInstance attack = nobunaga.getAttribute(Attributes.ATTACK_DAMAGE);
        // For example, attack 8 gives 20, raised to the floor of 25; attack 20 gives 50; a missing
        // attribute counts as 0 and gives 25.
        float damage = (float) Math.max(25, (attack == null ? 0 : attack.getValue()) * 2.5);

        // The servant is the direct entity and the owner the causing entity of this source.
        DamageSource source = level.damageSources().indirectMagic(this, nobunaga);
        if (target.hurt(source, damage)) {
            // Knockback and fire apply only if the hit registered; the unit vector is 3D but its y
            // is replaced by a fixed 0.4 lift, so a target far above or below is pushed less
            // sideways.
            Vec3 push = target.position().subtract(position()).normalize().scale(1.2);
            target.push(push.x, 0.4, push.z);
            target.igniteForSeconds(4);
        }

        // These effects play even when hurt returned false.
        level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                target.getX(), target.getY(0.5), target.getZ(), 3, 0.6, 0.4, 0.6, 0.0);
        level.sendParticles(ParticleTypes.FLAME,
                target.getX(), target.getY(0.5), target.getZ(), 30, 0.6, 0.6, 0.6, 0.06);
        level.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.HOSTILE, 1.6f, 0.5f);
    }

    @Override
    public boolean isPickable() {
        // Rays for the crosshair and for interaction pass through it.
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Every damage source is refused.
        return false;
    }

    public boolean shouldBeSaved() {
        // Left out of chunk saves, so a servant does not outlast an unload and must be bound
        // again.
        return false;
    }

    public boolean shouldRenderAtSqrDistance(double distance) {
        // The distance arrives squared, so this keeps the servant rendered out to 160 blocks.
        return distance < 160 * 160;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Without an Owner tag, owner stays null and the next server tick discards the servant.
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (owner != null) tag.putUUID("Owner", owner);
    }
}
