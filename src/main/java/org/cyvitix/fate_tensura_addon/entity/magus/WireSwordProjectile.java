/*
 * A homing wire blade that runs entirely on the server and steps itself forward each tick rather
 * than using projectile physics. fire sets the owner, target, damage and skill, aims the blade,
 * and adds it to the level. Each tick it ends after 80 ticks, otherwise it steers toward the
 * target at constant speed and checks the coming step for living entities and then blocks. A
 * living hit takes precedence over a block hit, and either one breaks the blade apart; if nothing
 * is hit it advances and re-aims. The client only spawns one dust particle per tick.
 */
package org.cyvitix.fate_tensura_addon.entity.magus;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import java.util.Iterator;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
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

import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A magecraft wire sword in flight.
 * <p>
 * Flies without physics, steering toward its target if it has one, and breaks apart into wire dust when it hits a
 * living entity or a block, or after four seconds. All of its logic runs on the server; the client only draws its
 * particle trail.
 */
public class WireSwordProjectile extends Projectile implements GeoEntity {
    /** Flight speed in blocks per tick. */
    private static final double SPEED = 1.6d;

    /**
     * GeckoLib animation state; no controllers are registered.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Looked up by UUID every tick; if it cannot be found or has died, the blade flies straight.
     */
    @Nullable
    private UUID targetId;
    /**
     * Dealt only if the owner still resolves to a living entity at impact.
     */
    private float damage;
    @Nullable
    private ManasSkillInstance instance;

    public WireSwordProjectile(EntityType<? extends WireSwordProjectile> type, Level level) {
        super(type, level);
        // Position is set directly in tick instead of through physics movement.
        this.noPhysics = true;
    }

    /** Launches a sword from {@code from}, toward {@code target}, or along the owner's look when it is null. */
    public static void fire(ServerLevel level, LivingEntity owner, Vec3 from, @Nullable LivingEntity target,
                            float damage, ManasSkillInstance instance) {
        // Aims at the target's mid-height when there is a target, otherwise along the owner's look
        // direction, and normalizes to SPEED.
        WireSwordProjectile sword = new WireSwordProjectile(AllEntities.WIRE_SWORD.get(), level);
        sword.setOwner(owner);
        sword.targetId = target == null ? null : target.getUUID();
        sword.damage = damage;
        sword.instance = instance;
        sword.setPos(from);
        Vec3 aim = target != null ? target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(from)
                : owner.getLookAngle();
        sword.setDeltaMovement(aim.normalize().scale(SPEED));
        // Oriented before spawning so the model's first frame already points along its path.
        sword.orient();
        level.addFreshEntity(sword);
        level.playSound(null, from.x, from.y, from.z, SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1f, 1.4f);
    }

    /**
     * Overridden with an empty body; the projectile registers no synced data.
     */
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    /** Aims the blade along its flight, so the geckolib model points down the path instead of sitting level in the air. */
    private void orient() {
        Vec3 v = getDeltaMovement();
        // Velocity (0,0,1.6) gives a yaw of 0° and (1.6,0,0) gives 90°; pitch is the climb angle
        // over horizontal distance.
        setYRot((float) (Mth.atan2(v.x, v.z) * Mth.RAD_TO_DEG));
        setXRot((float) (Mth.atan2(v.y, v.horizontalDistance()) * Mth.RAD_TO_DEG));
        // Matching the previous rotations stops the renderer from interpolating a swing from the
        // old angle.
        yRotO = getYRot();
        xRotO = getXRot();
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) {
            level().addParticle(WireFamiliarEntity.WIRE_DUST, getX(), getY(), getZ(), 0, 0, 0);
            return;
        }
        // A lifespan of 80 ticks, which is four seconds.
        if (tickCount > 20 * 4) { breakApart(level); return; }

        LivingEntity target = targetId != null && level.getEntity(targetId) instanceof LivingEntity living && living.isAlive()
                ? living : null;

        Vec3 velocity = getDeltaMovement();
        if (target != null) {
            Vec3 want = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(position()).normalize().scale(SPEED);
            // Moves a quarter of the way toward the desired velocity, then renormalizes so speed
            // stays at 1.6. Heading (1.6,0,0) toward (0,0,1.6) becomes (1.2,0,0.4), then about
            // (1.52,0,0.51).
            velocity = velocity.add(want.subtract(velocity).scale(0.25)).normalize().scale(SPEED);
        }

        // Check blocks and living entities along this tick's path.
        Vec3 from = position();
        Vec3 to = from.add(velocity);
        // Traces block colliders along this tick's step and ignores fluids.
        BlockHitResult block = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        LivingEntity owner = getOwner() instanceof LivingEntity o ? o : null;
        // Searches the step's box inflated by 0.6, skipping the owner, familiars and the owner's
        // allies.
        Iterator<LivingEntity> hits = level.getEntitiesOfClass(LivingEntity.class, new AABB(from, to).inflate(0.6),
                        e -> e.isAlive() && e != owner && !(e instanceof WireFamiliarEntity)
                                && (owner == null || !owner.isAlliedTo(e)))
                .iterator();

        if (hits.hasNext()) {
            // Only the first entity the search returns is hit, not necessarily the nearest.
            LivingEntity victim = hits.next();
            if (owner != null) {
                victim.hurt(MagecraftHelper.source(instance, owner, this, TensuraDamageTypes.STEEL_THREAD, 0), damage);
            }
            // Particles, sound and the break happen even when no damage was dealt.
            level.sendParticles(ParticleTypes.CRIT, victim.getX(), victim.getY(0.6), victim.getZ(), 12, 0.3, 0.3, 0.3, 0.2);
            level.playSound(null, victim.getX(), victim.getY(), victim.getZ(), SoundEvents.TRIDENT_HIT, SoundSource.PLAYERS, 1f, 1.2f);
            breakApart(level);
            return;
        }
        if (block.getType() != HitResult.Type.MISS) {
            // Snaps to the impact point so the burst appears at the block surface.
            setPos(block.getLocation());
            breakApart(level);
            return;
        }

        // Nothing was hit, so it keeps the steered velocity, moves the full step and re-aims.
        setDeltaMovement(velocity);
        setPos(to);
        orient();
    }

    /** Bursts into wire dust and discards itself. */
    private void breakApart(ServerLevel level) {
        level.sendParticles(WireFamiliarEntity.WIRE_DUST, getX(), getY(), getZ(), 20, 0.3, 0.3, 0.3, 0.05);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 0.6f, 1.5f);
        discard();
    }

    /**
     * Never written to the save.
     */
    @Override public boolean shouldBeSaved() { return false; }
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
