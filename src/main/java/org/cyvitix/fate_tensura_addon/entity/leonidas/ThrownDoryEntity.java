package org.cyvitix.fate_tensura_addon.entity.leonidas;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.jetbrains.annotations.Nullable;

/**
 * Leonidas's thrown dory: flies straight without gravity until it meets a
 * block or a living foe, or until {@link #MAX_FLIGHT} ticks pass, then bursts,
 * hurting every foe within {@link #BURST} blocks. Server logic only; effects
 * are sent as particle packets.
 */
public class ThrownDoryEntity extends Entity {
    /** Blocks per tick. */
    public static final double SPEED = 2.6;
    /** Impact damage radius. */
    public static final double BURST = 3.5;
    /** Ticks of flight before it bursts where it is. */
    public static final int MAX_FLIGHT = 50;

    @Nullable
    private UUID owner;
    private float damage;

    public ThrownDoryEntity(EntityType<?> type, Level level) {
        super(type, level);
        // No collision physics. tick() moves the dory by setting its position directly.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Launches the dory from the thrower's eyes along {@code dir}, carrying this much damage. */
    public void hurl(net.minecraft.world.entity.LivingEntity leonidas, Vec3 dir, float damage) {
        this.owner = leonidas.getUUID();
        this.damage = damage;
        // The spawn offset uses dir as given, so it is 0.8 blocks only for a unit dir. The
        // velocity is always normalised to SPEED.
        Vec3 from = leonidas.getEyePosition().add(dir.scale(0.8));
        this.moveTo(from.x, from.y, from.z, 0, 0);
        setDeltaMovement(dir.normalize().scale(SPEED));
        // the release: a flash at the hand and embers thrown back along the flight line
        if (level() instanceof ServerLevel sl) {
            // With a count of 0, the three offsets are sent as the particle's motion values,
            // scaled by the last argument.
            sl.sendParticles(AllParticles.SPEAR_FLASH.get(), from.x, from.y, from.z,
                    0, 2.5, 0, 0, 1.0);
            var back = dir.normalize().scale(-0.25);
            for (int i = 0; i < 16; i++) {
                sl.sendParticles(AllParticles.SPEAR_EMBER.get(), from.x, from.y, from.z,
                        0, back.x + (random.nextDouble() - 0.5) * 0.5,
                        back.y + random.nextDouble() * 0.3,
                        back.z + (random.nextDouble() - 0.5) * 0.5, 1.0);
            }
        }
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 v = getDeltaMovement();
        if (!(level() instanceof ServerLevel sl)) {
            // Clients only extrapolate along the velocity. Hits and bursts are decided on the
            // server.
            setPos(position().add(v));
            return;
        }
        // Null when the thrower is gone or unloaded. The burst then uses magic damage and skips
        // the friendly check.
        var thrower = owner != null && sl.getEntity(owner) instanceof net.minecraft.world.entity.LivingEntity l ? l : null;
        Vec3 next = position().add(v);
        // does it meet a block or a body along the way?
        BlockHitResult block = sl.clip(new ClipContext(position(), next,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        net.minecraft.world.entity.LivingEntity struck = null;
        // Takes the first living non-ally within a block of this tick's swept box, which is not
        // necessarily the nearest.
        for (var e : sl.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class,
                new net.minecraft.world.phys.AABB(position(), next).inflate(1.0),
                e -> e.isAlive() && e != thrower
                        && !(e instanceof SpartanEntity)
                        && (thrower == null || !org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley.isFriendly(thrower, e)))) {
            // Only whether something was met matters, so the search stops at the first match.
            struck = e;
            break;
        }
        // trail along this tick's step, embers around the head
        for (int i = 0; i < 6; i++) {
            Vec3 p = position().add(v.scale(i / 6.0));
            sl.sendParticles(AllParticles.SPEAR_TRAIL.get(), p.x, p.y, p.z,
                    1, 0.05, 0.05, 0.05, 0);
        }
        sl.sendParticles(AllParticles.SPEAR_EMBER.get(), getX(), getY(), getZ(),
                3, 0.2, 0.2, 0.2, 0.06);
        // Flies while nothing is met and tickCount ≤ 50, which super.tick() advances. The dory
        // bursts by tick 51 at the latest, about 130 blocks out.
        if (struck == null && block.getType() == HitResult.Type.MISS
                && tickCount <= MAX_FLIGHT) {
            setPos(next);
            hasImpulse = true;
            return;
        }
        // impact point: the body, the block face, or where it is after flying too long
        Vec3 at = struck != null ? struck.getBoundingBox().getCenter()
                : (block.getType() != HitResult.Type.MISS ? block.getLocation() : position());
        land(sl, thrower, at);
    }

    private void land(ServerLevel sl, @Nullable net.minecraft.world.entity.LivingEntity thrower, Vec3 at) {
        // The damage is attributed to the thrower when it can be found.
        var dmg = thrower != null ? damageSources().mobAttack(thrower) : damageSources().magic();
        // The burst area is a 7-block cube around the impact point, not a sphere. The struck body
        // is inside it too.
        for (var e : sl.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class,
                new net.minecraft.world.phys.AABB(at, at).inflate(BURST),
                e -> e.isAlive() && e != thrower && !(e instanceof SpartanEntity)
                        && (thrower == null || !org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley.isFriendly(thrower, e)))) {
            e.invulnerableTime = 0;
            e.hurt(dmg, damage);
            // Knockback points away from the impact, with a fixed 0.5 upward. An entity centred
            // exactly on the impact point normalises to zero and is only lifted.
            Vec3 push = e.position().subtract(at).normalize();
            e.push(push.x, 0.5, push.z);
            e.hurtMarked = true;
        }
        // two flash rings, then flakes, embers and a blast
        sl.sendParticles(AllParticles.SPEAR_FLASH.get(), at.x, at.y, at.z,
                0, BURST * 2.2, 0, 0, 1.0);
        sl.sendParticles(AllParticles.SPEAR_FLASH.get(), at.x, at.y, at.z,
                0, BURST * 1.2, 0, 0, 1.0);
        sl.sendParticles(AllParticles.SPEAR_TRAIL.get(), at.x, at.y, at.z,
                40, 0.4, 0.4, 0.4, 0.45);
        sl.sendParticles(AllParticles.SPEAR_EMBER.get(), at.x, at.y, at.z,
                60, 0.3, 0.3, 0.3, 0.6);
        sl.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y, at.z, 3, 1, 0.5, 1, 0);
        sl.playSound(null, at.x, at.y, at.z, SoundEvents.TRIDENT_THUNDER.value(),
                SoundSource.PLAYERS, 2.0f, 0.8f);
        discard();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Nothing can damage or destroy the dory. It ends only by landing.
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < 160.0 * 160.0; // visible up to 160 blocks away
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
