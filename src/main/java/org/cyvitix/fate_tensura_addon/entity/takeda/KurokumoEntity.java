/*
 * A summoned, owner-bound mount with two forms, horse and car, switched through one synced flag
 * that decides its hitbox, sounds, jumping and a speed bonus. The server tick discards it when its
 * owner can't be found or is dead, when it stays riderless past IDLE ticks, or once a rider has
 * dismounted. While it is ridden it rams living entities in its path, and a mob rider is also
 * driven straight at that mob's target. On the client it only spawns flame particles. Its death
 * puts the owner's Kurokumo skill on cooldown.
 */
package org.cyvitix.fate_tensura_addon.entity.takeda;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityAttachment;
import net.minecraft.world.entity.EntityAttachments;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tamamo.FoxWeddingSkill;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.jetbrains.annotations.Nullable;

public class KurokumoEntity extends AbstractHorse {
    /**
     * Synced so both sides agree on the form; a change triggers refreshDimensions in
     * onSyncedDataUpdated.
     */
    private static final EntityDataAccessor<Boolean> CAR = SynchedEntityData.defineId(KurokumoEntity.class,
            EntityDataSerializers.BOOLEAN);

    // Hitbox of the car form.
    private static final EntityDimensions CAR_SIZE = EntityDimensions.scalable(2.2f, 1.3f)
            .withAttachments(EntityAttachments.builder()
                    .attach(EntityAttachment.PASSENGER, 0, 0.3f, 0));

    /**
     * idle starts at 0 and rises by one per riderless server tick, so a mount that is never
     * mounted is discarded on its 21st tick, when idle reaches 21.
     */
    public static final int IDLE = 20;

    /** Base ram damage in horse form, scaled by running speed up to x2. */
    public static final float RAM_HORSE = 60.0f;
    /** Base ram damage in car form. */
    public static final float RAM_CAR = 110.0f;

    /**
     * Fixed id of the car speed modifier, so switchForm can remove it by id before adding it again
     * and keep at most one copy.
     */
    private static final ResourceLocation CAR_SPEED = ResourceLocation
            .fromNamespaceAndPath("fate_tensura_addon", "kurokumo_car");

    /** uuid -> last ram gametime, so a target is hit at most once per 20 ticks. */
    private final Map<UUID, Long> rammed = new HashMap<>();
    /** Ticks without a rider; dismissed once past IDLE. */
    private int idle;
    /** Set once ridden; dismounting afterwards dismisses the mount. */
    private boolean ridden;
    /**
     * Position at the previous ram call; null until the first ridden tick, which therefore
     * measures zero movement and rams nothing.
     */
    private Vec3 lastPos;

    public KurokumoEntity(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    /**
     * With the car bonus from switchForm added, movement speed is 0.38 + 0.34 = 0.72.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return createBaseHorseAttributes()
                .add(Attributes.MAX_HEALTH, 800.0)
                .add(Attributes.MOVEMENT_SPEED, 0.38)
                .add(Attributes.JUMP_STRENGTH, 1.1)
                .add(Attributes.ARMOR, 24.0)
                .add(Attributes.ARMOR_TOUGHNESS, 10.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.STEP_HEIGHT, 1.5);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CAR, false);
    }

    public boolean isCar() {
        return entityData.get(CAR);
    }

    /** Toggles between horse and car form. */
    public void switchForm() {
        boolean car = !isCar();
        entityData.set(CAR, car);

        // the car form gets a flat speed bonus
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        // Removing the modifier first means going back to horse form drops the bonus, and going to
        // car form adds exactly one.
        if (speed != null) {
            speed.removeModifier(CAR_SPEED);
            if (car) {
                speed.addTransientModifier(
                        new AttributeModifier(CAR_SPEED, 0.34, AttributeModifier.Operation.ADD_VALUE));
            }
        }

        // Only the server plays the sound and broadcasts the particles, so clients don't duplicate
        // them.
        if (level() instanceof ServerLevel server) {
            server.playSound(null, getX(), getY(), getZ(),
                    car ? SoundEvents.FIRECHARGE_USE : SoundEvents.HORSE_ANGRY,
                    SoundSource.NEUTRAL, 1.2f, car ? 0.6f : 1.0f);
            server.sendParticles(car ? AllParticles.CRIMSON_FLAME.get() : AllParticles.BLUE_FLAME.get(),
                    getX(), getY(0.5), getZ(), 50, 1.0, 0.6, 1.4, 0.04);
        }
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Runs on both sides when CAR changes, so the hitbox switches between the horse size and
        // CAR_SIZE.
        if (CAR.equals(key)) {
            refreshDimensions();
        }
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        return isCar() ? CAR_SIZE : super.getDefaultDimensions(pose);
    }

    /** The owner, resolved on the server only. */
    @Nullable
    public LivingEntity master() {
        UUID owner = getOwnerUUID();
        // Always null on the client, and null on the server when no entity with the owner UUID is
        // found in this level.
        if (owner != null && level() instanceof ServerLevel server) {
            return server.getEntity(owner) instanceof LivingEntity living ? living : null;
        }
        return null;
    }

    // always rideable without saddle or taming
    @Override
    public boolean isSaddled() {
        return true;
    }

    @Override
    public boolean isTamed() {
        return true;
    }

    @Override
    public boolean canJump() {
        // In car form the mount neither jumps nor rears up (see standIfPossible).
        return !isCar();
    }

    @Override
    public void standIfPossible() {
        if (!isCar()) {
            super.standIfPossible();
        }
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the owner can mount, and only while it has no passenger; anyone else gets PASS.
        if (!player.getUUID().equals(getOwnerUUID()) || isVehicle()) {
            return InteractionResult.PASS;
        }
        if (!level().isClientSide()) {
            player.startRiding(this);
        }
        return InteractionResult.sidedSuccess(level().isClientSide());
    }

    @Override
    public void openCustomInventoryScreen(Player player) {
        // no inventory
    }

    @Override
    public boolean canMate(Animal other) {
        return false;
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) {
        return null;
    }

    @Override
    protected void dropEquipment() {
        // drops nothing
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // A null ambient sound keeps the car silent while idle.
        return isCar() ? null : SoundEvents.HORSE_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return isCar() ? SoundEvents.IRON_GOLEM_HURT : SoundEvents.HORSE_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        // GENERIC_EXPLODE is a holder, hence value().
        return isCar() ? SoundEvents.GENERIC_EXPLODE.value() : SoundEvents.HORSE_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        if (!isCar()) {
            super.playStepSound(pos, state);
        }
    }

    @Override
    protected void playGallopSound(SoundType sound) {
        if (!isCar()) {
            super.playGallopSound(sound);
            // Adds a quiet extra gallop at 0.15 of the block sound's volume.
            playSound(SoundEvents.HORSE_GALLOP, sound.getVolume() * 0.15f, sound.getPitch());
        }
    }

    @Override
    public void tick() {
        super.tick();
        // The client does particles only; every rule below runs on the server.
        if (level().isClientSide()) {
            flames();
            return;
        }

        LivingEntity master = master();
        // With no master found or the master dead, the mount removes itself.
        if (master == null || !master.isAlive()) {
            discard();
            return;
        }

        // dismiss when left idle too long or after the rider dismounts
        if (isVehicle()) {
            // ridden is never reset, so after the first ride any tick without a passenger
            // dismisses the mount.
            ridden = true;
        }
        idle = isVehicle() ? 0 : idle + 1;
        if ((ridden && !isVehicle()) || idle > IDLE) {
            if (level() instanceof ServerLevel server) {
                server.sendParticles(AllParticles.BLUE_FLAME.get(),
                        getX(), getY(0.5), getZ(), 40, 0.8, 0.8, 0.8, 0.03);
            }
            discard();
            return;
        }

        // Only a Mob rider is auto-steered; a player steers through the normal horse controls.
        if (getFirstPassenger() instanceof Mob rider) {
            charge(rider);
        }
        if (isVehicle()) {
            ram(master);
        }
    }

    private void charge(Mob rider) {
        LivingEntity target = rider.getTarget();
        if (target == null || !target.isAlive()) {
            return;
        }
        // Horizontal offset to the target; the Y part is zeroed.
        Vec3 to = target.position().subtract(position()).multiply(1, 0, 1);
        // Within 0.01 blocks horizontally there is no usable direction to normalize, so steering
        // is skipped.
        if (to.lengthSqr() < 1.0E-4) {
            return;
        }
        // Speed is 1.6 times the movement attribute: 0.38 gives 0.608 blocks per tick in horse
        // form, and 0.72 gives 1.152 in car form.
        Vec3 v = to.normalize().scale(getAttributeValue(Attributes.MOVEMENT_SPEED) * 1.6);
        // atan2(-x, z) turns the heading into Minecraft yaw, where 0 faces +Z; body and head are
        // set too so the model points where it moves.
        float yaw = (float) Math.toDegrees(Math.atan2(-v.x, v.z));
        setYRot(yaw);
        yHeadRot = yaw;
        yBodyRot = yaw;
        // A horse blocked sideways while on the ground hops with 0.6 upward speed; otherwise the
        // current vertical speed is kept.
        double vy = horizontalCollision && onGround() && !isCar() ? 0.6 : getDeltaMovement().y;
        setDeltaMovement(v.x, vy, v.z);
        // Flags the new velocity to be sent to clients.
        hurtMarked = true;
    }

    private void ram(LivingEntity master) {
        // Speed comes from the real displacement since the last ridden tick, not from the delta
        // movement.
        Vec3 v = lastPos == null ? Vec3.ZERO : position().subtract(lastPos);
        lastPos = position();
        double speed = Math.sqrt(v.x * v.x + v.z * v.z);
        // only ram at a horizontal speed between 0.15 and 5 blocks per tick
        if (speed < 0.15 || speed > 5.0) {
            return;
        }
        long now = level().getGameTime();
        // Damage scales with speed / 0.3, capped at x2: a horse at 0.15 deals 60 * 0.5 = 30, at
        // 0.3 deals 60, and at 0.6 or more deals 120; a car at 0.45 deals 110 * 1.5 = 165.
        float damage = (isCar() ? RAM_CAR : RAM_HORSE) * (float) Math.min(2.0, speed / 0.3);
        // Speed is at least 0.15 here, so the horizontal direction is never zero-length.
        Vec3 push = new Vec3(v.x, 0, v.z).normalize();
        // The search box is stretched along this tick's movement and widened by 0.6 on every side,
        // so it catches targets just ahead.
        for (LivingEntity hit : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().expandTowards(v.x, 0, v.z).inflate(0.6), LivingEntity::isAlive)) {
            // The mount itself, its master, its passengers and anyone FoxWeddingSkill.allyLike
            // counts as the master's ally are never rammed.
            if (hit == this || hit == master || hasPassenger(hit)
                    || FoxWeddingSkill.allyLike(master, hit)) {
                continue;
            }
            // Each UUID can be hit again only 20 game ticks after its last ram.
            Long last = rammed.get(hit.getUUID());
            if (last != null && now - last < 20) {
                continue;
            }
            rammed.put(hit.getUUID(), now);
            // Clears the post-hit immunity so a recent unrelated hit can't absorb the ram.
            hit.invulnerableTime = 0;
            // The damage is credited to the master as a mob attack; knockback and the impact sound
            // follow only when hurt reports that the damage landed.
            if (hit.hurt(damageSources().mobAttack(master), damage)) {
                hit.push(push.x * 1.4, 0.45, push.z * 1.4);
                hit.hurtMarked = true;
                playSound(isCar() ? SoundEvents.ANVIL_LAND : SoundEvents.HORSE_ANGRY, 0.8f, 1.2f);
            }
        }
    }

    private void flames() {
        // Body yaw gives a forward vector and a sideways vector on the XZ plane; particle offsets
        // are measured along these two.
        float yaw = yBodyRot * Mth.DEG_TO_RAD;
        Vec3 fwd = new Vec3(-Mth.sin(yaw), 0, Mth.cos(yaw));
        Vec3 side = new Vec3(Mth.cos(yaw), 0, Mth.sin(yaw));
        Vec3 v = getDeltaMovement();
        // Counts as moving above about 0.063 blocks per tick horizontally, the square root of
        // 0.004.
        boolean moving = v.x * v.x + v.z * v.z > 0.004;

        if (isCar()) {
            // crimson embers trail from the rear while driving
            if (moving && tickCount % 2 == 0) {
                // s is -1 then 1, giving two trails 0.6 to each side, 2.3 behind the centre and
                // 0.4 up, drifting backward.
                for (int s = -1; s <= 1; s += 2) {
                    Vec3 p = position().add(fwd.scale(-2.3)).add(side.scale(s * 0.6)).add(0, 0.4, 0);
                    level().addParticle(AllParticles.CRIMSON_EMBER.get(),
                            p.x, p.y, p.z, -fwd.x * 0.1, 0.02, -fwd.z * 0.1);
                }
            }
            return;
        }

        // A horse emits flames every tick while moving and every third tick while standing.
        if (tickCount % (moving ? 1 : 3) != 0) {
            return;
        }
        var blue = AllParticles.BLUE_FLAME.get();
        // Each pair is a side offset and a forward offset: two front legs 0.75 ahead and two hind
        // legs 0.65 behind, each 0.25 to either side.
        for (double[] leg : new double[][]{{0.25, 0.75}, {-0.25, 0.75}, {0.25, -0.65}, {-0.25, -0.65}}) {
            Vec3 p = position().add(side.scale(leg[0])).add(fwd.scale(leg[1]));
            level().addParticle(blue, p.x + (random.nextDouble() - 0.5) * 0.2, getY() + random.nextDouble() * 0.6,
                    p.z + (random.nextDouble() - 0.5) * 0.2, 0, 0.01, 0);
        }
        // Tail flame 1.05 behind and 1.2 up, falling up to 0.7 lower at random.
        Vec3 tail = position().add(fwd.scale(-1.05)).add(0, 1.2, 0);
        level().addParticle(blue, tail.x, tail.y - random.nextDouble() * 0.7, tail.z,
                -fwd.x * 0.03, 0, -fwd.z * 0.03);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Only a death puts the skill on cooldown; a discard from tick does not.
        LivingEntity master = master();
        if (master != null) {
            // Puts the owner's Kurokumo skill instance on a 120 cooldown and marks the instance as
            // changed.
            SkillAPI.getSkillsFrom(master).getSkill(NoblePhantasmFateSkill.KUROKUMO.get()).ifPresent(instance -> {
                instance.setCoolDown(120, 0);
                instance.markDirty();
            });
        }
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction move) {
        super.positionRider(passenger, move);
        // in car form the rider's body follows the car's heading
        if (isCar() && passenger instanceof LivingEntity living) {
            living.yBodyRot = yBodyRot;
        }
    }
}
