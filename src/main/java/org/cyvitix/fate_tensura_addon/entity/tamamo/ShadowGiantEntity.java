/*
 * A summoned melee giant that serves an owner stored only as a UUID, which getOwner resolves to a
 * live entity again on every call. On the client aiStep only spawns particles. On the server it
 * counts down the lifetime and removes the giant once the lifetime runs out or the owner is gone
 * or dead. While alive, it picks up targets from the owner's recent fights and follows or
 * teleports to stay near the owner. bind must be called after spawning to set the owner and scale
 * the stats. The owner and the remaining lifetime are saved and restored with the entity.
 */
package org.cyvitix.fate_tensura_addon.entity.tamamo;

import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.jetbrains.annotations.Nullable;

/**
 * A summoned giant that fights for its owner for a limited time, then dissolves
 * into shadow motes.
 */
public class ShadowGiantEntity extends PathfinderMob implements OwnableEntity {
    /** Lifetime in ticks: 60 s. */
    public static final int LIFE = 20 * 60;

    /**
     * Follow distance in blocks, compared squared: 24 * 24 = 576 against distanceToSqr.
     */
    private static final double LEASH = 24.0;

    @Nullable private UUID owner;
    /**
     * Decremented once per server tick in aiStep and persisted as "Life".
     */
    private int life = LIFE;

    public ShadowGiantEntity(EntityType<? extends ShadowGiantEntity> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 200.0D)
                .add(Attributes.ATTACK_DAMAGE, 14.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.28D)
                .add(Attributes.ARMOR, 6.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8D)
                .add(Attributes.FOLLOW_RANGE, 32.0D)
                .add(Attributes.SCALE, 2.4D)
                .add(Attributes.STEP_HEIGHT, 1.5D);
    }

    /** Sets the owner and scales health and attack damage by the given potency. */
    public void bind(LivingEntity mistress, double potency) {
        // Multiplies the current base values, so calling bind again compounds. For example,
        // potency 1.5 gives 300 max health and 21 attack damage.
        this.owner = mistress.getUUID();
        AttributeInstance health = getAttribute(Attributes.MAX_HEALTH);
        AttributeInstance attack = getAttribute(Attributes.ATTACK_DAMAGE);
        if (health != null) health.setBaseValue(health.getBaseValue() * potency);
        if (attack != null) attack.setBaseValue(attack.getBaseValue() * potency);
        // Health is refilled because raising max health does not raise current health.
        setHealth(getMaxHealth());
    }

    @Override
    @Nullable
    public UUID getOwnerUUID() {
        return owner;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1D, true));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Auto-targets only mobs whose current target is the owner. It checks every 5 ticks on
        // average, requires line of sight and does not require a reachable path.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 5, true, false,
                e -> {
                    var mistressOwner = getOwner();
                    // The owner is re-resolved on each check, so an unresolvable owner makes the
                    // predicate reject every candidate.
                    return mistressOwner instanceof LivingEntity mistress
                            && e instanceof Mob mob && mob.getTarget() == mistress;
                }));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Client side only draws motes, on about one tick in three.
        if (!(level() instanceof ServerLevel level)) {
            if (random.nextInt(3) == 0) {
                level().addParticle((ParticleOptions) AllParticles.SHADOW_MOTE.get(),
                        getRandomX(0.8D), getRandomY(), getRandomZ(0.8D), 0.0D, 0.02D, 0.0D);
            }
            return;
        }

        LivingEntity mistress = getOwner() instanceof LivingEntity l ? l : null;
        // The decrement happens before the check, so a giant with life 1 dissolves this tick. A
        // saved giant whose tag lacks "Life" reads 0 and dissolves on its first tick. An owner who
        // is offline or unloaded also counts as gone.
        if (--life <= 0 || mistress == null || !mistress.isAlive()) {
            level.sendParticles(AllParticles.SHADOW_MOTE.get(), getX(), getY(0.5), getZ(),
                    60, 0.6D, 1.5D, 0.6D, 0.02D);
            discard();
            return;
        }

        // When idle, take up whoever last fought the owner
        var aim = mistress.getLastHurtByMob() != null && mistress.getLastHurtByMob().isAlive()
                ? mistress.getLastHurtByMob()
                : mistress.getLastHurtMob();
        // Only fills an empty or dead target slot. It never swaps away from a living fight, and it
        // skips the giant itself and anything allied to the owner.
        if (aim != null && aim.isAlive() && aim != this && !aim.isAlliedTo(mistress)
                && (getTarget() == null || !getTarget().isAlive())) {
            setTarget(aim);
        }
        // This undoes any targeting of the owner or another giant, for example retaliation from
        // HurtByTargetGoal after friendly fire.
        if (getTarget() == mistress || getTarget() instanceof ShadowGiantEntity) setTarget(null);

        double distance = distanceToSqr(mistress);
        // Beyond 24 blocks the giant walks back only when it has no target. Beyond 48 blocks (2304
        // squared) it teleports even mid-fight.
        if (distance > LEASH * LEASH) {
            if (getTarget() == null) getNavigation().moveTo(mistress, 1.2D);
            if (distance > 48.0 * 48.0) teleportTo(mistress.getX(), mistress.getY(), mistress.getZ());
        }
    }

    @Nullable
    @Override
    public LivingEntity getOwner() {
        if (owner == null) return null;
        // The player lookup works on both sides. Non-player owners can only be found through
        // ServerLevel, so on the client they resolve to null.
        return level().getPlayerByUUID(owner) != null ? level().getPlayerByUUID(owner)
                : level() instanceof ServerLevel s && s.getEntity(owner) instanceof LivingEntity l ? l : null;
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // Allied to its owner and to every giant with the same owner UUID. An unowned giant falls
        // back to the default team rule.
        if (owner != null && (owner.equals(other.getUUID())
                || other instanceof ShadowGiantEntity g && owner.equals(g.owner))) {
            return true;
        }
        return super.isAlliedTo(other);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Distance despawning is disabled; the lifetime and owner checks in aiStep end the giant
        // instead.
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putInt("Life", life);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) owner = tag.getUUID("Owner");
        // An absent "Life" tag reads as 0 here.
        life = tag.getInt("Life");
    }
}
