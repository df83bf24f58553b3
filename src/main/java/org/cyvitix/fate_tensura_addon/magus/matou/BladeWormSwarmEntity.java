package org.cyvitix.fate_tensura_addon.magus.matou;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/**
 * Blade Worm Swarm: several blade worms fused into one, doing more damage.
 * The body is the ordinary blade worm scaled by its worm count.
 *
 * <p>Absorbing a blade worm adds 1 to the count (capped at {@link #MAX});
 * damage peels the worms off one at a time, and with fewer than {@link #MIN}
 * left the swarm scatters them as lone worms, each keeping its share of the
 * health.
 */
public class BladeWormSwarmEntity extends BladeWormEntity {
    public static final int MIN = 3;
    public static final int MAX = 9;
    /** Damage multiplier on top of the per-worm hit. */
    public static final float SWARM_BONUS = 1.25F;
    /** Movement and flying speed multiplier. */
    private static final double SPEED_BONUS = 1.3;

    /**
     * Synced so clients can resize the body when the count changes; see onSyncedDataUpdated.
     */
    private static final EntityDataAccessor<Integer> COUNT =
            SynchedEntityData.defineId(BladeWormSwarmEntity.class, EntityDataSerializers.INT);

    /** Smoothed body heading for the renderer, tracked client-side. */
    public float heading;
    public float headingO;

    public BladeWormSwarmEntity(EntityType<? extends BladeWormSwarmEntity> type, Level level) {
        super(type, level);
        // Turns at most 6 degrees per tick; true makes it hover with no gravity.
        this.moveControl = new FlyingMoveControl(this, 6, true);
        AttributeInstance groundSpeed = this.getAttribute(Attributes.MOVEMENT_SPEED);
        // The 1.3 bonus is applied once here, to whatever base value the parent gives; it does not
        // stack again later.
        if (groundSpeed != null) groundSpeed.setBaseValue(groundSpeed.getBaseValue() * SPEED_BONUS);
        AttributeInstance flySpeed = this.getAttribute(Attributes.FLYING_SPEED);
        if (flySpeed != null) flySpeed.setBaseValue(flySpeed.getBaseValue() * SPEED_BONUS);
        // Both start at the spawn yaw so the first rendered frames do not swing in from 0.
        this.heading = this.headingO = this.getYRot();
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            this.headingO = this.heading;
            // Eases toward the body yaw by at most 5 degrees per tick, wrapping across ±180: going
            // from 170 to -170 takes 20 degrees the short way, in 4 ticks.
            this.heading = Mth.approachDegrees(this.heading, this.yBodyRot, 5.0F);
        }
    }

    @Override
    protected double lungeSpeed() {
        return 0.55;
    }

    public int getCurrentSwingDuration() {
        return 10;
    }

    public int getMaxHeadYRot() {
        return 15;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // A fresh swarm starts at 0 worms. Stats treat 0 as 1, and size treats anything below MIN
        // as MIN.
        builder.define(COUNT, 0);
    }

    public int count() {
        return this.entityData.get(COUNT);
    }

    private void setCount(int count) {
        this.entityData.set(COUNT, count);
        AttributeInstance health = this.getAttribute(Attributes.MAX_HEALTH);
        // Stats scale linearly: 4 worms give 96 max health and 9 × 4 × 1.25 = 45 attack damage.
        if (health != null) health.setBaseValue(24.0F * Math.max(1, count));
        AttributeInstance damage = this.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) damage.setBaseValue(9.0F * Math.max(1, count) * SWARM_BONUS);
        // Keeps the hitbox in step on the server; clients follow through onSyncedDataUpdated.
        this.refreshDimensions();
    }

    /**
     * Hand the fused swarm the donor's bond and orders.
     */
    void inherit(BladeWormEntity donor) {
        // A donor with no owner passes on a null owner, yet the swarm is still marked tame.
        this.setOwnerUUID(donor.getOwnerUUID());
        this.setTame(true, false);
        this.setOwnerCommand(donor.getOwnerCommand());
        this.setWandering(donor.isWandering());
        if (donor.getWanderPos() != null) this.setWanderPos(donor.getWanderPos());
        // Minimal health until worms are absorbed.
        this.setHealth(0.01F);
    }

    /**
     * Absorb a blade worm into the swarm; the donor bug is consumed.
     * At {@link #MAX} it refuses.
     */
    void absorb(BladeWormEntity donor) {
        // A full swarm or a dead donor leaves the donor untouched.
        if (this.count() >= MAX || !donor.isAlive()) return;
        // Keep the newcomer's whole pool: count and health rise together.
        float health = this.getHealth() + donor.getHealth();
        // The count is raised before health is set, so the larger max can hold the sum. With 3
        // worms at 72 HP and a donor at 24, the max becomes 96 and health 96.
        this.setCount(this.count() + 1);
        this.setHealth(Math.min(this.getMaxHealth(), health));
        if (this.getTarget() == null && donor.getTarget() != null) this.setTarget(donor.getTarget());
        // Discarded only after its target has been copied.
        donor.discard();
        if (this.level() instanceof ServerLevel server) {
            server.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.BEEHIVE_WORK, SoundSource.NEUTRAL, 0.8F, 1.6F);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Area damage strikes all worms at once; any other hit kills at most one worm.
        boolean area = source.is(DamageTypeTags.IS_EXPLOSION)
                || source.is(DamageTypeTags.IS_FIRE)
                || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
        // Single hits are capped at one worm's 24 HP, so a 50-damage blow costs one worm. Fire,
        // explosions and invulnerability-bypassing damage pass uncapped.
        if (!area) amount = Math.min(amount, 24.0F);
        boolean hit = super.hurt(source, amount);
        // A blocked hit or a killing blow skips peeling and scattering.
        if (!hit || !this.isAlive()) return hit;

        if (this.level() instanceof ServerLevel server) {
            // Peel off the worms the damage has already killed, 24 HP each.
            int alive = (int) Math.ceil(this.getHealth() / 24.0F - 1.0E-4);
            // Only ever lowers the count, never below 1.
            if (alive < this.count()) this.setCount(Math.max(1, alive));
            // Below the minimum the swarm breaks up into plain worms.
            if (alive < MIN) this.scatter(server);
        }
        return hit;
    }

    /**
     * Break up: spawn the remaining worms as lone blade worms that keep their
     * share of the swarm's health.
     */
    private void scatter(ServerLevel server) {
        // Spawns one worm per counted worm while health lasts. 50 HP over 3 worms gives 24, 24 and
        // 2.
        int count = this.count();
        float health = this.getHealth();
        for (int i = 0; i < count && health > 0; i++) {
            BladeWormEntity worm = AllEntities.BLADE_WORM.get().create(server);
            // If a worm cannot be created, its slot is skipped.
            if (worm == null) continue;
            worm.moveTo(this.getX() + (this.random.nextDouble() - 0.5), this.getY(),
                    this.getZ() + (this.random.nextDouble() - 0.5), this.getYRot(), 0);
            worm.setOwnerUUID(this.getOwnerUUID());
            // Worms are tamed only if the swarm has an owner.
            worm.setTame(this.getOwnerUUID() != null, false);
            worm.setOwnerCommand(this.getOwnerCommand());
            worm.setWandering(this.isWandering());
            if (this.getWanderPos() != null) worm.setWanderPos(this.getWanderPos());
            // Each worm takes up to one worm's health from the pool.
            worm.setHealth(Math.min(24.0F, health));
            health -= 24.0F;
            if (this.getTarget() != null) worm.setTarget(this.getTarget());
            server.addFreshEntity(worm);
        }
        // The swarm is removed even if fewer worms spawned than it counted.
        this.discard();
    }

    /**
     * Fling one worm of the swarm onto the target; the swarm loses one worm
     * and its 24 HP share. A swarm dropping below {@link #MIN} scatters the rest.
     */
    @Override
    public void launchAt(LivingEntity target, float damage) {
        if (!(this.level() instanceof ServerLevel server)) return;
        BladeWormEntity worm = AllEntities.BLADE_WORM.get().create(server);
        if (worm == null) return;
        worm.moveTo(this.getX(), this.getY(0.5), this.getZ(), this.getYRot(), 0);
        worm.setOwnerUUID(this.getOwnerUUID());
        worm.setTame(true, false);
        server.addFreshEntity(worm);
        // Launched only after being added to the world.
        worm.launchAt(target, damage);

        // Launching costs the swarm one worm and 24 HP. The 0.01 floor keeps it alive through
        // setHealth: 3 worms at 70 HP become 2 at 46, which then scatter as 24 and 22.
        float health = this.getHealth() - 24.0F;
        this.setCount(this.count() - 1);
        this.setHealth(Math.max(0.01F, Math.min(this.getMaxHealth(), health)));
        if (this.count() < MIN) this.scatter(server);
    }

    /**
     * Shift-right-click with an empty hand bottles the swarm: every worm goes
     * back into a jar.
     */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the owner, sneaking, with an empty hand. Any other use falls through to the parent.
        if (this.isOwnedBy(player) && player.isShiftKeyDown() && player.getItemInHand(hand).isEmpty()) {
            if (!this.level().isClientSide()) {
                // One jar per worm; a count of 0 gives none. Jars that do not fit in the inventory
                // are dropped.
                for (int i = 0; i < this.count(); i++) {
                    ItemStack jar = BugJarItem.of(BugKind.BLADE_WORM);
                    if (!player.getInventory().add(jar)) player.drop(jar, false);
                }
                this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.BOTTLE_FILL, SoundSource.NEUTRAL, 0.8F, 1.0F);
                this.discard();
            }
            return InteractionResult.sidedSuccess(this.level().isClientSide());
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        // Size grows with the worm count, never below that of a swarm of MIN worms.
        float scale = 0.6F + 0.1F * Math.max(MIN, this.count());
        return super.getDefaultDimensions(pose).scale(scale);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Client-side resize when the synced count arrives.
        if (COUNT.equals(key)) this.refreshDimensions();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Stored under "Worms"; read back in readAdditionalSaveData.
        tag.putInt("Worms", this.count());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Health is read before super, so it can be restored if loading leaves it at zero.
        float health = this.getHealth();
        // Set before super so the stored health is not clamped to a smaller max. A missing or low
        // count loads as MIN.
        this.setCount(Math.max(MIN, tag.getInt("Worms")));
        super.readAdditionalSaveData(tag);
        if (this.getHealth() <= 0) this.setHealth(Math.min(this.getMaxHealth(), health));
    }
}
