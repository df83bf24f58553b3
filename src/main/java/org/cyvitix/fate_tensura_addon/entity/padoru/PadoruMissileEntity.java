package org.cyvitix.fate_tensura_addon.entity.padoru;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.jetbrains.annotations.Nullable;

/**
 * A Padoru missile: it climbs from a point around the victim up to its apex, hovers until
 * its dive tick, then dives at the victim with growing speed. On contact it deals a fixed
 * {@link #DAMAGE} of the {@link #PADORU} damage type and dissolves. A singer plays the
 * Padoru sound once when its dive begins.
 */
public class PadoruMissileEntity extends Entity {

    /**
     * Each strike resolves this key with getHolderOrThrow, so it must exist as a registered damage
     * type or the hit throws.
     */
    public static final ResourceKey<DamageType> PADORU = ResourceKey.create(
        Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "padoru"));

    /** damage dealt by one hit */
    public static final float DAMAGE = 0.8F;
    /** upward speed per tick while rising */
    public static final double RISE_SPEED = 0.7;
    /**
     * The check is tickCount > MAX_LIFE, so the missile dissolves on tick 401.
     */
    public static final int MAX_LIFE = 400; // 20 seconds, then dissolve

    /**
     * The target is not saved. After a reload it is null and the missile dissolves on its first
     * server tick.
     */
    @Nullable
    private UUID target;
    private double apex; // absolute y at which the climb stops
    /**
     * This is counted in the missile's own tickCount, not in level game time.
     */
    private int diveAt;
    private boolean singer; // this one sings its chorus on the way down
    private boolean sang;

    public PadoruMissileEntity(EntityType<?> type, Level level) {
        super(type, level);
        // The missile moves only through setPos below, passing through blocks and never falling.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Arm the missile: climb from {@code from} up to y {@code apex}, dive at {@code victim} from tick {@code diveAt}. */
    public void rise(LivingEntity victim, Vec3 from, double apex, int diveAt, boolean singer) {
        this.target = victim.getUUID();
        this.apex = apex;
        this.diveAt = diveAt;
        this.singer = singer;
        this.moveTo(from.x, from.y, from.z, 0, 0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) {
            // client side: keep moving with the last synced motion
            this.setPos(this.position().add(this.getDeltaMovement()));
            return;
        }
        // The missile keeps going only while its victim is alive and in this same level.
        LivingEntity victim = target != null && level.getEntity(target) instanceof LivingEntity l && l.isAlive() ? l : null;
        if (victim == null || tickCount > MAX_LIFE) {
            level.sendParticles(AllParticles.PADORU_STAR.get(), getX(), getY(), getZ(), 8,
                0.3, 0.3, 0.3, 0.05);
            discard();
            return;
        }
        Vec3 aim = victim.getBoundingBox().getCenter().subtract(this.position());
        // Rising stops at the apex or at diveAt, whichever comes first. At 0.7 per tick, a start
        // 12 below the target with an apex 15 above needs about 39 ticks, so such a missile dives
        // before reaching its apex.
        if (this.getY() < apex && tickCount < diveAt) {
            // weave upward
            Vec3 v = new Vec3(Math.cos(tickCount * 0.5) * 0.08, RISE_SPEED, Math.sin(tickCount * 0.5) * 0.08);
            this.setDeltaMovement(v);
            this.setPos(this.position().add(v));
            // This marks the motion for syncing, which the client side uses to extrapolate.
            this.hasImpulse = true;
            level.sendParticles(AllParticles.PADORU_SNOW.get(), getX(), getY() - 0.3, getZ(),
                1, 0.1, 0.05, 0.1, 0);
            if (tickCount % 2 == 0) {
                level.sendParticles(AllParticles.PADORU_STAR.get(), getX(), getY() - 0.3, getZ(),
                    1, 0.15, 0.1, 0.15, 0);
            }
            return;
        }
        if (tickCount < diveAt) {
            // hover at the apex, bobbing, until it is time to dive
            this.setDeltaMovement(aim.normalize().scale(0.001));
            this.setPos(this.position().add(0, Math.sin(tickCount * 0.3) * 0.03, 0));
            this.hasImpulse = true;
            if (tickCount % 5 == 0) {
                level.sendParticles(AllParticles.PADORU_STAR.get(), getX(), getY(), getZ(),
                    1, 0.3, 0.3, 0.3, 0);
            }
            return;
        }
        if (singer && !sang) {
            sang = true;
            level.playSound(null, victim.getX(), victim.getY() + 6, victim.getZ(),
                AllSounds.PADORU_SHORT.get(), SoundSource.HOSTILE, 3.0F, 0.95F + random.nextFloat() * 0.1F);
        }
        // dive speed grows each tick, capped at 1.8
        double speed = Math.min(1.8, 0.6 + (tickCount - diveAt) * 0.08);
        // The missile strikes once the victim is within one step plus 0.6 blocks, so a fast
        // missile cannot pass through it; at 1.8 that is 2.4 blocks. This also keeps aim non-zero
        // before it is normalized.
        if (aim.length() <= speed + 0.6) {
            strike(level, victim);
            return;
        }
        Vec3 v = aim.normalize().scale(speed);
        this.setDeltaMovement(v);
        this.setPos(this.position().add(v));
        this.hasImpulse = true;
        level.sendParticles(AllParticles.PADORU_STAR.get(), getX(), getY(), getZ(),
            2, 0.12, 0.12, 0.12, 0);
        level.sendParticles(AllParticles.PADORU_SNOW.get(), getX(), getY(), getZ(),
            1, 0.15, 0.15, 0.15, 0);
    }

    /** Hit the victim with {@link #PADORU} damage, play the burst effects and dissolve. */
    private void strike(ServerLevel level, LivingEntity victim) {
        DamageSource source = new DamageSource(level.registryAccess()
            .registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(PADORU), this);
        // Cleared before the hit so this missile lands despite a recent one, and cleared again
        // after so the next missile is not blocked.
        victim.invulnerableTime = 0; // let consecutive missiles land
        victim.hurt(source, DAMAGE);
        victim.invulnerableTime = 0;
        // With a count of 0, a single particle is sent and the offsets act as its motion.
        level.sendParticles(AllParticles.PADORU_BURST.get(), getX(), getY(), getZ(),
            0, 1.6, 0, 0, 1);
        level.sendParticles(AllParticles.PADORU_STAR.get(), getX(), getY(), getZ(),
            14, 0.2, 0.2, 0.2, 0.18);
        level.sendParticles(AllParticles.PADORU_SNOW.get(), getX(), getY(), getZ(),
            8, 0.3, 0.3, 0.3, 0.08);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.FIREWORK_ROCKET_BLAST,
            SoundSource.HOSTILE, 0.7F, 1.3F + random.nextFloat() * 0.3F);
        discard();
    }

    public boolean shouldRenderAtSqrDistance(double distance) {
        // 16384 is 128 squared, so the missile renders out to 128 blocks.
        return distance < 16384;
    }

    public boolean diving() {
        // True while moving faster than 0.1 per tick without climbing steeply. Rising (y 0.7) and
        // hovering both read false.
        return getDeltaMovement().lengthSqr() > 0.01 && getDeltaMovement().y < 0.5;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false; // cannot be damaged
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
