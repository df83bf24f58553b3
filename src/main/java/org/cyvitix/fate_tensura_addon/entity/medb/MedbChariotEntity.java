/*
 * A gravity-free mount that only its owner can ride, driven entirely from the server. Each server
 * tick measures horizontal travel since the last tick and syncs a moving flag for the animation
 * controller. It then checks the end conditions, counts riderless ticks and decays strike
 * cooldowns. At charge speed with a rider aboard, it strikes living entities in a box ahead of it.
 * A strike on a male may go to MedbNest.capture, which starts a captive deadline in overworld game
 * time; captiveDone can only pull that deadline closer. Every ending in this class goes through
 * end(), which runs once, notifies ChariotMyLoveSkill, ejects riders and discards the entity.
 */
package org.cyvitix.fate_tensura_addon.entity.medb;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.medb.MedbAllies;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medb.ChariotMyLoveSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medb.MedbNest;
import org.cyvitix.fate_tensura_addon.trait.Gender;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Medb's chariot. Medb mounts and drives it; everything in its path while charging is struck,
 * and a struck male may be taken captive. It ends after 90 s, when Medb is gone or dead, when it
 * stays riderless too long, or shortly after a captive's hold runs out.
 */
public class MedbChariotEntity extends Mob implements GeoEntity {

    /**
     * tick compares tickCount against this value times 20, so the chariot lasts 1800 ticks.
     */
    public static final int LIFE_SECONDS = 90;
    /**
     * Each strike deals this plus speed * 40, times the gender multiplier; at speed 0.5 against a
     * male that is (80 + 20) * 2 = 200.
     */
    public static final float CHARGE_DAMAGE = 80f;
    /**
     * Minimum horizontal blocks moved per tick before a ridden chariot strikes anything.
     */
    private static final double CHARGE_SPEED = 0.35;
    /**
     * Only the server writes this flag, in tick; it is synced so the client's animation controller
     * can pick gallop or idle.
     */
    private static final EntityDataAccessor<Boolean> MOVING = SynchedEntityData.defineId(MedbChariotEntity.class, net.minecraft.network.syncher.EntityDataSerializers.BOOLEAN);

    /**
     * Stored as a UUID and resolved on each owner() call; while it is null, owner() returns null
     * and the next server tick ends the chariot.
     */
    @Nullable private UUID owner;
    /**
     * Consecutive server ticks with no passenger; it resets to 0 whenever anything rides.
     */
    private int riderless;
    /**
     * Guards end(), which can be reached from both tick and die.
     */
    private boolean ended;
    /** Overworld game time after which the chariot ends while holding a captive; -1 when none. */
    private long captiveUntil = -1;
    /**
     * Null until the first server tick, so the first measured speed is 0.
     */
    private net.minecraft.world.phys.Vec3 lastPos;
    /** Recently struck entities with remaining cooldown ticks. */
    private final java.util.Map<Integer, Integer> struck = new java.util.HashMap<>();

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.medb_chariot.idle");
    private static final RawAnimation GALLOP = RawAnimation.begin().thenLoop("animation.medb_chariot.move");

    public MedbChariotEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        // With gravity off, height changes only through ridden input, and travel damps any
        // vertical drift.
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 2000.0)
                .add(Attributes.ARMOR, 20.0)
                .add(Attributes.ARMOR_TOUGHNESS, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.9)
                .add(Attributes.FLYING_SPEED, 0.9)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(MOVING, false);
    }

    public void setOwner(LivingEntity medb) {
        this.owner = medb.getUUID();
    }

    @Nullable
    public LivingEntity owner() {
        if (this.owner == null) return null;
        // The owner resolves only on a ServerLevel and only within this chariot's own level; on
        // the client, or with the owner in another dimension, this returns null.
        return this.level() instanceof net.minecraft.server.level.ServerLevel level
                && level.getEntity(this.owner) instanceof LivingEntity living ? living : null;
    }

    // --- riding: Medb drives ---

    @Nullable
    public LivingEntity getControllingPassenger() {
        // Only a Player in the first passenger slot steers; any other first passenger leaves the
        // chariot without a driver.
        return this.getFirstPassenger() instanceof Player driver ? driver : null;
    }

    @Override
    protected void tickRidden(Player driver, net.minecraft.world.phys.Vec3 input) {
        super.tickRidden(driver, input);
        // Yaw follows the driver exactly, while pitch is halved.
        this.setRot(driver.getYRot(), driver.getXRot() * 0.5f);
        // Keep head and body aligned with the hull.
        this.yHeadRot = this.getYRot();
        this.yBodyRot = this.getYRot();
        // Also setting the previous-tick yaw stops the renderer from interpolating a turn.
        this.yRotO = this.getYRot();
    }

    protected net.minecraft.world.phys.Vec3 getRiddenInput(Player driver, net.minecraft.world.phys.Vec3 travel) {
        // Backward input keeps only 30% of its strength.
        float forward = driver.zza > 0 ? driver.zza : driver.zza * 0.3f;
        // Looking up, which is negative pitch, climbs: at pitch -30 with full forward input, up =
        // -sin(-30°) * 1 * 1.4 = 0.7. There is no vertical input while reversing or standing
        // still.
        double up = forward > 0 ? -net.minecraft.util.Mth.sin(driver.getXRot() * ((float) Math.PI / 180f)) * forward * 1.4 : 0;
        // Strafing is cut to 40%.
        return new net.minecraft.world.phys.Vec3(driver.xxa * 0.4, up, forward);
    }

    protected float getRiddenSpeed(Player driver) {
        return (float) this.getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    @Override
    public void travel(net.minecraft.world.phys.Vec3 input) {
        super.travel(input);
        // Damp vertical motion after the base travel.
        net.minecraft.world.phys.Vec3 v = this.getDeltaMovement();
        // Keeping 80% of vertical velocity each step makes climbs and drops fade out, since no
        // gravity pulls the chariot back.
        this.setDeltaMovement(v.x, v.y * 0.8, v.z);
    }

    @Override
    protected void positionRider(Entity passenger, MoveFunction move) {
        // The rider is placed 0.75 blocks above the chariot's origin and is not rotated with it.
        move.accept(passenger, this.getX(), this.getY() + 0.75, this.getZ());
    }

    @Override
    public boolean shouldRiderSit() {
        return false;
    }

    // --- only Medb mounts ---

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the owner may mount, and only while the chariot is empty; with no owner set, equals
        // is always false.
        if (player.getUUID().equals(this.owner) && !this.isVehicle()) {
            if (!this.level().isClientSide) player.startRiding(this);
            // The client also returns success so the hand swing plays, while only the server
            // starts the ride.
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }
        return InteractionResult.PASS;
    }

    @Override
    public net.minecraft.world.phys.AABB getBoundingBoxForCulling() {
        // The culling box is widened so the model, which is larger than the hitbox, is not culled
        // too early at screen edges.
        return this.getBoundingBox().inflate(4.0, 1.0, 4.0);
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below runs only on the server.
        if (!(this.level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        net.minecraft.world.phys.Vec3 now = this.position();
        // Speed is horizontal blocks moved since the previous server tick.
        double speed = this.lastPos == null ? 0 : now.subtract(this.lastPos).horizontalDistance();
        this.lastPos = now;
        // Moving flag: more than 0.05 blocks per tick shows the gallop animation.
        this.entityData.set(MOVING, speed > 0.05);
        LivingEntity medb = this.owner();
        // The captive deadline is read from overworld game time, the same clock used to set it in
        // charge and captiveDone.
        if (medb == null || !medb.isAlive() || this.tickCount > LIFE_SECONDS * 20
                || (this.captiveUntil >= 0 && level.getServer().overworld().getGameTime() > this.captiveUntil)) {
            this.end();
            return;
        }
        // Ends after 200 ticks without a rider.
        this.riderless = this.isVehicle() ? 0 : this.riderless + 1;
        // 200 ticks is 10 seconds without any passenger.
        if (this.riderless > 200) { this.end(); return; }
        // Strike cooldowns tick down.
        this.struck.replaceAll((id, t) -> t - 1);
        // Dropping zero entries removes a target from the map 15 ticks after it was struck, so it
        // can be hit again from then on.
        this.struck.values().removeIf(t -> t <= 0);
        // Charging also needs a passenger, so a riderless chariot drifting fast hurts no one.
        if (speed >= CHARGE_SPEED && this.isVehicle()) this.charge(level, medb, speed);
        // Hoof-wake smoke while moving.
        if (this.tickCount % 4 == 0 && speed > 0.1) {
            // Smoke is sent every 4th tick, and only above 0.1 blocks per tick.
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE,
                    this.getX(), this.getY() + 0.3, this.getZ(), 2, 0.6, 0.1, 0.6, 0);
        }
    }

    private void charge(net.minecraft.server.level.ServerLevel level, LivingEntity medb, double speed) {
        // The direction is built from yaw alone with pitch 0, so the strike box always reaches
        // horizontally, even while climbing.
        net.minecraft.world.phys.Vec3 ahead = net.minecraft.world.phys.Vec3.directionFromRotation(0, this.getYRot());
        // The hitbox grown by 1 block, then stretched 4 blocks along the heading.
        net.minecraft.world.phys.AABB path = this.getBoundingBox().inflate(1.0).expandTowards(ahead.scale(4.0));
        // The filter skips the owner, the chariot, its riders, the owner's allies and anything on
        // cooldown, so each target is hit at most once per pass.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, path,
                e -> e != medb && e != MedbChariotEntity.this && e.isAlive() && !MedbChariotEntity.this.hasPassenger(e)
                        && !MedbAllies.isAlly(medb, e)
                        // Skip targets still on strike cooldown.
                        && !MedbChariotEntity.this.struck.containsKey(e.getId()))) {
            // Set before damage, so the target is on a 15-tick cooldown whatever the outcome.
            this.struck.put(target.getId(), 15);
            // Double damage against males, 1.5x against undefined gender.
            Gender gender = Gender.of(target);
            // Female targets fall through to 1x.
            float mult = gender == Gender.MALE ? 2f : gender == Gender.UNDEFINED ? 1.5f : 1f;
            // Damage is credited to the owner as a mob attack.
            target.hurt(this.damageSources().mobAttack(medb), (float) (CHARGE_DAMAGE + speed * 40) * mult);
            if (this.captiveUntil < 0 && gender.male() && target.isAlive()
                    && !(target instanceof Player hostage && (hostage.isCreative() || hostage.isSpectator()))
                    && MedbNest.capture(level, medb, target, this)) {
                // A hold of 200 + 20 ticks from now; the first check in charge stops a second
                // capture until the chariot ends.
                this.captiveUntil = level.getServer().overworld().getGameTime() + 200 + 20;
                ChariotMyLoveSkill.captured(medb);
            } else {
                // Knockback strength scales with the same multiplier, and the negated heading
                // pushes the target forward along the chariot's path.
                target.knockback(1.5 * mult, -ahead.x, -ahead.z);
                target.push(0, 0.4, 0);
                level.playSound(null, target.blockPosition(), SoundEvents.RAVAGER_ATTACK,
                        SoundSource.HOSTILE, 1.2f, 0.7f);
            }
        }
    }

    /** Shortens a running captive hold so the chariot ends shortly after. */
    public void captiveDone() {
        // Does nothing when no captive is held, so it cannot start a hold.
        if (this.captiveUntil < 0 || !(this.level() instanceof net.minecraft.server.level.ServerLevel)) return;
        // Math.min only shortens the hold, to at most 10 ticks from now.
        this.captiveUntil = Math.min(this.captiveUntil,
                ((net.minecraft.server.level.ServerLevel) this.level()).getServer().overworld().getGameTime() + 10);
    }

    public void end() {
        if (this.ended) return;
        this.ended = true;
        if (this.level() instanceof net.minecraft.server.level.ServerLevel level) {
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD, this.getX(), this.getY(0.5), this.getZ(),
                    40, 1.5, 0.8, 1.5, 0.05);
            level.playSound(null, this.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1f, 0.8f);
            LivingEntity medb = this.owner();
            // The skill is told only when the owner can still be resolved here.
            if (medb != null) ChariotMyLoveSkill.ended(medb);
        }
        // Riders are dismounted before the entity is removed.
        this.ejectPassengers();
        this.discard();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Immune to its owner and its riders.
        if (source.getEntity() != null && (source.getEntity().getUUID().equals(this.owner) || this.hasPassenger(source.getEntity()))) return false;
        // Any other damage, including sources with no entity, goes through normal handling.
        return super.hurt(source, amount);
    }

    /** Death ends the chariot. */
    @Override
    public void die(DamageSource source) {
        super.die(source);
        // end() runs after the base death logic, then discards the entity at once.
        this.end();
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // Landing never hurts the chariot.
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Never despawns for distance; its own end conditions decide when it goes.
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        return false; // not persisted
    }

    @Override
    protected boolean shouldDropLoot() {
        // The chariot drops no loot when it dies.
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller blends for 4 ticks when switching between gallop and idle.
        controllers.add(new AnimationController<>(this, "loop", 4, state ->
                state.setAndContinue(this.entityData.get(MOVING) ? GALLOP : IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
