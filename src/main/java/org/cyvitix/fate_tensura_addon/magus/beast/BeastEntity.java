/*
 * Implements one tamable, GeckoLib-animated beast class whose behaviour branches on a kind value
 * resolved from the entity type, covering navigation, riding, pack spawning, passive pulses,
 * cooldown-gated abilities, damage handling, on-hit effects, loot and sounds. Two synced values, a
 * giant flag and a meal counter, scale both the hitbox and the attributes; they are written to NBT
 * and trigger a dimension refresh whenever they change. Server-side combat logic runs in aiStep,
 * hurt and doHurtTarget. Targeting and walking come from a SmartBrainLib brain that is ticked in
 * customServerAiStep, and the shared foe and prey predicates feed both paths.
 */
package org.cyvitix.fate_tensura_addon.magus.beast;

import io.github.manasmods.tensura.entity.ai.behaviour.TensuraBehaviourHelper;
import io.github.manasmods.tensura.entity.ai.behaviour.path.SubordinateFollowOwner;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidType;
import net.tslat.smartbrainlib.api.SmartBrainOwner;
import net.tslat.smartbrainlib.api.core.BrainActivityGroup;
import net.tslat.smartbrainlib.api.core.SmartBrainProvider;
import net.tslat.smartbrainlib.api.core.behaviour.FirstApplicableBehaviour;
import net.tslat.smartbrainlib.api.core.behaviour.OneRandomBehaviour;
import net.tslat.smartbrainlib.api.core.behaviour.custom.attack.AnimatableMeleeAttack;
import net.tslat.smartbrainlib.api.core.behaviour.custom.look.LookAtTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.misc.Idle;
import net.tslat.smartbrainlib.api.core.behaviour.custom.move.FloatToSurfaceOfFluid;
import net.tslat.smartbrainlib.api.core.behaviour.custom.path.SetRandomWalkTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.path.SetWalkTargetToAttackTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.target.InvalidateAttackTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.target.SetRandomLookTarget;
import net.tslat.smartbrainlib.api.core.sensor.ExtendedSensor;
import net.tslat.smartbrainlib.api.core.sensor.vanilla.HurtBySensor;
import net.tslat.smartbrainlib.api.core.sensor.vanilla.NearbyLivingEntitySensor;

import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class BeastEntity extends TensuraTamableEntity implements GeoEntity, SmartBrainOwner<BeastEntity>, ISubordinate {

    /**
     * Synced so that clients can scale the hitbox and model too; both start at false and 0 in
     * defineSynchedData.
     */
    private static final EntityDataAccessor<Boolean> GIANT = SynchedEntityData.defineId(BeastEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> MEALS = SynchedEntityData.defineId(BeastEntity.class, EntityDataSerializers.INT);

    /**
     * Fixed modifier ids let modify() remove the previous modifier before adding a new one, so
     * repeated giant or meal updates replace their bonus instead of stacking it.
     */
    private static final ResourceLocation GIANT_MOD =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "giant_beast");
    private static final ResourceLocation MEAL_MOD =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "ammit_meals");

    /** Most meals Ammit can count towards its growth. */
    public static final int MAX_MEALS = 6;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Resolved once from the entity type; almost every override switches on it.
     */
    private final BeastKind kind;
    private final RawAnimation idle;
    private final RawAnimation move;

    /** Cooldown stamps for the scripted abilities, in game ticks. */
    private long abilityReady;
    /**
     * Each stamp holds the game time at which its effect may next fire. Neither is saved, so both
     * start at 0 on spawn and on load, which makes the ability and the cover ready at once.
     */
    private long coverReady;

    /**
     * moveControl is replaced only after super returns, because kind is unknown until this
     * constructor assigns it.
     */
    public BeastEntity(EntityType<? extends BeastEntity> type, Level level) {
        super(type, level);
        this.kind = BeastKind.of(type);
        this.idle = RawAnimation.begin().thenLoop("animation." + kind.id() + ".idle");
        this.move = RawAnimation.begin().thenLoop("animation." + kind.id() + ".move");
        if (kind.flies()) {
            this.moveControl = new FlyingMoveControl(this, 20, true);
            this.setNoGravity(true);
        }
    }

    public BeastKind kind() {
        return kind;
    }

    public boolean giant() {
        return entityData.get(GIANT);
    }

    public int meals() {
        return entityData.get(MEALS);
    }

    /** Visual scale from the giant flag and the number of meals eaten. */
    public float sizeFactor() {
        // Example: a giant with 6 meals gives 2.5 × (1 + 0.72) = 4.3; a normal beast with no meals
        // stays at 1.0.
        return (giant() ? 2.5F : 1.0F) * (1.0F + 0.12F * meals());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(GIANT, false);
        builder.define(MEALS, 0);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Dimensions are cached, so they must be recomputed here for getDefaultDimensions to pick
        // up a new sizeFactor on both sides.
        if (GIANT.equals(key) || MEALS.equals(key)) {
            this.refreshDimensions();
        }
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        return super.getDefaultDimensions(pose).scale(sizeFactor());
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Uses BeastKind.of(getType()) instead of the kind field, because Mob's constructor calls
        // createNavigation before this class's constructor has assigned kind.
        if (BeastKind.of(getType()).flies()) {
            FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
            nav.setCanFloat(true);
            nav.setCanPassDoors(false);
            return nav;
        }
        return super.createNavigation(level);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // Flying kinds take no fall damage at all; every other kind falls back to the normal
        // rules.
        return kind.flies() ? false : super.causeFallDamage(distance, multiplier, source);
    }

    @Override
    public boolean canDrownInFluidType(FluidType type) {
        // Swimming kinds never drown; the brain's float-to-surface task is also switched off for
        // them.
        return kind.move() == BeastKind.Move.SWIM ? false : super.canDrownInFluidType(type);
    }

    // ---- spawning: packs, and the occasional giant demon boar ----------------

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, @Nullable SpawnGroupData data) {
        SpawnGroupData out = super.finalizeSpawn(level, difficulty, reason, data);
        // Each demon boar has a 15% chance to become giant when it spawns, and pack mates roll
        // this chance too.
        if (kind == BeastKind.DEMON_BOAR && random.nextFloat() < 0.15F) {
            makeGiant();
        }
        // pack mates are spawned with EVENT so they bring no packs of their own
        if (kind.packMax() > 0 && reason != MobSpawnType.EVENT) {
            int n = kind.packMin() + random.nextInt(kind.packMax() - kind.packMin() + 1);
            // A failed create() still counts down through the loop update, so a null mate shrinks
            // the pack rather than retrying.
            for (; n > 0; n--) {
                BeastEntity mate = kind.type().create(level.getLevel());
                if (mate == null) {
                    continue;
                }
                mate.moveTo(getX() + random.nextGaussian() * 2.0, getY(),
                        getZ() + random.nextGaussian() * 2.0, random.nextFloat() * 360.0F, 0.0F);
                // The EVENT reason is what stops each mate from spawning a pack of its own, which
                // keeps this call from recursing.
                mate.finalizeSpawn(level, difficulty, MobSpawnType.EVENT, null);
                // Mates inherit persistence, so a pack does not despawn piecemeal around a
                // persistent leader.
                if (isPersistenceRequired()) {
                    mate.setPersistenceRequired();
                }
                level.addFreshEntity(mate);
            }
        }
        return out;
    }

    public void makeGiant() {
        entityData.set(GIANT, true);
        // ADD_MULTIPLIED_BASE adds multiplier × base. A base of 40 health gains 120, giving 160
        // (four times the base), and attack damage gains 100% of its base.
        modify(Attributes.MAX_HEALTH, GIANT_MOD, 3.0);
        modify(Attributes.ATTACK_DAMAGE, GIANT_MOD, 1.0);
        // Refills to the new maximum; otherwise the boar would keep its pre-giant health.
        setHealth(getMaxHealth());
    }

    /**
     * Removing the id first makes each call idempotent. A multiplier of 0 only clears the bonus,
     * and a missing attribute is silently skipped.
     */
    private void modify(Holder<Attribute> attribute, ResourceLocation id, double multiplier) {
        AttributeInstance instance = getAttribute(attribute);
        if (instance == null) {
            return;
        }
        instance.removeModifier(id);
        if (multiplier != 0.0) {
            instance.addPermanentModifier(new AttributeModifier(id, multiplier, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    // ---- riding --------------------------------------------------------------

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only an owner with an empty hand who is not sneaking can mount, and only when the kind
        // allows riding and nobody is already aboard. Sneaking or holding an item falls through to
        // the tamable defaults.
        if (kind.mount() != BeastKind.Mount.NONE && isOwnedBy(player)
                && !player.isShiftKeyDown() && player.getItemInHand(hand).isEmpty()
                && !isVehicle()) {
            if (!level().isClientSide()) {
                // Navigation and target are cleared so the beast does not keep running its own
                // path or attack under the rider.
                getNavigation().stop();
                setTarget(null);
                player.startRiding(this);
            }
            // Returns SUCCESS on the client and CONSUME on the server, so the hand swings once and
            // nothing else handles the click.
            return InteractionResult.sidedSuccess(level().isClientSide());
        }
        return super.mobInteract(player, hand);
    }

    @Override
    @Nullable
    public LivingEntity getControllingPassenger() {
        // Only the owning player steers; any other passenger is carried without control.
        return kind.mount() != BeastKind.Mount.NONE
                && getFirstPassenger() instanceof Player rider && isOwnedBy(rider) ? rider : null;
    }

    @Override
    protected void tickRidden(Player rider, Vec3 input) {
        super.tickRidden(rider, input);
        // Halving the rider's pitch keeps the body from tilting as steeply as the rider looks.
        setRot(rider.getYRot(), rider.getXRot() * 0.5F);
        yHeadRot = getYRot();
        // Head, body and previous yaw are all snapped to the rider's yaw, so turning applies at
        // once without interpolation lag.
        yBodyRot = getYRot();
        yRotO = getYRot();
    }

    @Override
    protected Vec3 getRiddenInput(Player rider, Vec3 input) {
        // Strafing is halved and backing up runs at 40%. Example: zza = -1 gives -0.4, while zza =
        // 1 stays 1.
        return new Vec3(rider.xxa * 0.5F, 0.0, rider.zza > 0.0F ? rider.zza : rider.zza * 0.4F);
    }

    @Override
    protected float getRiddenSpeed(Player rider) {
        // Air mounts get 1.4× movement speed and ground mounts 1.1×.
        return (float) getAttributeValue(Attributes.MOVEMENT_SPEED)
                * (kind.mount() == BeastKind.Mount.AIR ? 1.4F : 1.1F);
    }

    @Override
    public void travel(Vec3 input) {
        // Air mounts bypass normal travel while steered by their owner. The velocity is written
        // directly, and move() applies it with collisions.
        if (kind.mount() == BeastKind.Mount.AIR
                && getControllingPassenger() instanceof Player rider) {
            Vec3 look = rider.getLookAngle();
            double speed = getAttributeValue(Attributes.FLYING_SPEED) * 0.9;
            // Pressing forward flies along the rider's full 3D look vector, so pitch sets the
            // climb or dive. Example: flying speed 0.4 and zza 1 give 0.36 blocks per tick. With
            // no forward input the motion decays by 0.8 each tick.
            Vec3 motion = rider.zza > 0.0F ? look.scale(speed * rider.zza)
                    : getDeltaMovement().scale(0.8);
            setDeltaMovement(motion);
            move(MoverType.SELF, motion);
            // Passing true keeps the walk animation state updating while flying.
            calculateEntityAnimation(true);
            return;
        }
        super.travel(input);
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        double factor = switch (kind) {
            case CERBERUS -> 0.78;
            case QUETZALCOATL -> 1.0;
            case SIBUXIANG -> 0.61;
            case DIVINE_BULL -> 0.73;
            default -> 0.95;
        };
        // The seat height scales with the current, possibly enlarged, dimensions, so giants and
        // well-fed beasts carry riders higher.
        return new Vec3(0.0, dimensions.height() * factor, 0.0);
    }

    // ---- per-kind heartbeat: passives and abilities --------------------------

    @Override
    public void aiStep() {
        super.aiStep();
        // Everything below runs on the server only; the client just runs the base step.
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        long now = level.getGameTime();

        // ammit regenerates and drains the spiritual health of servants nearby
        if (kind == BeastKind.AMMIT && tickCount % 20 == 0) {
            if (getHealth() < getMaxHealth()) {
                // Every 20 ticks Ammit heals 2% of its max health, so it recovers from near zero
                // in about 50 pulses, or 1000 ticks.
                heal(getMaxHealth() * 0.02F);
            }
            // Servants within 6 blocks lose 2% of their spiritual health per pulse, floored at
            // 1.0. Example: 50 drops to 49, while 1.0 stays 1.0.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(6.0),
                    a -> a != this && FateTraits.has(a, FateTrait.SERVANT))) {
                IExistence existence = TensuraStorages.getExistenceFrom(e);
                existence.setSpiritualHealth(Math.max(1.0,
                        existence.getSpiritualHealth() - existence.getSpiritualHealth() * 0.02));
                level.sendParticles(ParticleTypes.SCULK_SOUL, e.getX(), e.getY(0.6), e.getZ(),
                        2, 0.2, 0.3, 0.2, 0.01);
            }
        }

        // shanshan marks invisible entities around its owner with glowing
        if (kind == BeastKind.SHANSHAN && tickCount % 100 == 0 && getOwner() instanceof LivingEntity owner) {
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    owner.getBoundingBox().inflate(24.0),
                    a -> a != owner && a != this && a.isInvisible())) {
                e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 120, 0, false, false));
            }
        }

        LivingEntity target = getTarget();
        // Abilities need a live target and an expired cooldown. Each case below sets its cooldown
        // only when it actually fires, so an out-of-range beast retries on the next tick.
        if (target == null || !target.isAlive() || now < abilityReady) {
            return;
        }
        double dist = distanceTo(target);
        switch (kind) {
            case CERBERUS -> {
                if (dist < 8.0) {
                    Vec3 look = getLookAngle();
                    for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                            getBoundingBox().inflate(8.0),
                            a -> a != this && foe(a))) {
                        Vec3 to = e.position().subtract(position()).normalize();
                        // With both vectors unit length, a dot product of at least 0.5 means the
                        // foe lies within 60° of where Cerberus faces; foes in the 8-block box but
                        // behind it are spared.
                        if (to.dot(look) >= 0.5) {
                            e.hurt(damageSources().mobAttack(this), 6.0F);
                            // Amplifier 1 gives Poison II for 160 ticks, on top of the 6 direct
                            // damage; the breath then waits 80 ticks.
                            e.addEffect(new MobEffectInstance(MobEffects.POISON, 160, 1));
                        }
                    }
                    level.sendParticles(ParticleTypes.SNEEZE, getX() + look.x * 3.0,
                            getEyeY(), getZ() + look.z * 3.0, 60, 1.5, 0.6, 1.5, 0.02);
                    level.playSound(null, blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.5F, 0.6F);
                    abilityReady = now + 80;
                }
            }
            case QUETZALCOATL, DIVINE_BULL -> {
                if (dist < 24.0) {
                    LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
                    if (bolt != null) {
                        bolt.moveTo(target.getX(), target.getY(), target.getZ());
                        // The bolt is visual only, so it sets no fires; the damage is dealt
                        // separately on the next line.
                        bolt.setVisualOnly(true);
                        level.addFreshEntity(bolt);
                    }
                    // Quetzalcoatl strikes for 14 damage and the divine bull for 8.
                    target.hurt(damageSources().lightningBolt(), kind == BeastKind.QUETZALCOATL ? 14.0F : 8.0F);
                    if (kind == BeastKind.QUETZALCOATL) {
                        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                                target.getBoundingBox().inflate(4.0), this::foe)) {
                            // Each foe near the target is pushed horizontally away from the
                            // target's position and lifted by 0.5. The foe predicate also matches
                            // the target itself.
                            Vec3 away = e.position().subtract(target.position()).multiply(1.0, 0.0, 1.0);
                            // A foe standing on the target's spot has a near-zero offset that
                            // cannot be normalised; it keeps that offset and gets only the upward
                            // push.
                            away = away.lengthSqr() > 1.0E-4 ? away.normalize() : away;
                            e.setDeltaMovement(e.getDeltaMovement().add(away.x * 1.2, 0.5, away.z * 1.2));
                            // Marks the velocity change so the server sends it to clients; without
                            // it the push would not show until the next natural sync.
                            e.hurtMarked = true;
                        }
                    }
                    // Cooldowns are 160 ticks for Quetzalcoatl and 120 for the bull.
                    abilityReady = now + (kind == BeastKind.QUETZALCOATL ? 160 : 120);
                }
            }
            case SIBUXIANG -> {
                // sets the target ablaze
                if (dist < 10.0) {
                    // A six-second ignition plus an immediate 8 fire damage, usable every 100
                    // ticks within 10 blocks.
                    target.igniteForSeconds(6.0F);
                    target.hurt(damageSources().onFire(), 8.0F);
                    level.sendParticles(ParticleTypes.FLAME, target.getX(), target.getY(0.5),
                            target.getZ(), 30, 0.4, 0.5, 0.4, 0.05);
                    abilityReady = now + 100;
                }
            }
            case DEMON_BOAR -> {
                // The charge needs the boar on the ground and between 4 and 14 blocks away; closer
                // targets are left to the melee attack.
                if (dist > 4.0 && dist < 14.0 && onGround()) {
                    Vec3 dir = target.position().subtract(position()).normalize();
                    // Only the x and z parts of the normalised direction are used, so any height
                    // difference lowers the horizontal speed below 1.6.
                    setDeltaMovement(dir.x * 1.6, 0.25, dir.z * 1.6);
                    hurtMarked = true;
                    level.playSound(null, blockPosition(), SoundEvents.HOGLIN_ANGRY, SoundSource.HOSTILE, 1.5F, giant() ? 0.5F : 0.8F);
                    abilityReady = now + 100;
                }
            }
            default -> {
            }
        }
    }

    /** Whether this beast treats the entity as a foe: it is our target, aimed at us or our master, or prey while we have no owner. */
    private boolean foe(LivingEntity e) {
        // Self, dead entities, allies in either direction, the owner and the owner's allies are
        // never foes, whatever the other checks say.
        if (e == this || !e.isAlive() || isAlliedTo(e) || e.isAlliedTo(this)) {
            return false;
        }
        LivingEntity owner = getOwner();
        if (owner != null && (e == owner || e.isAlliedTo(owner))) {
            return false;
        }
        // Since && binds tighter than ||, this reads: the current target, or a mob aiming at this
        // beast or its owner, or, only while ownerless, prey. The null check on the mob's target
        // keeps a targetless mob from matching a null owner.
        return e == getTarget() || e instanceof Mob mob
                && (mob.getTarget() != null && (mob.getTarget() == this || mob.getTarget() == owner))
                || (owner == null && prey(e));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The lion ignores physical damage unless the source bypasses invulnerability or comes
        // from a relic weapon. Returning false means no damage, knockback or hurt sound; only the
        // deflect particles and sound play.
        if (kind == BeastKind.NEMEAN_LION && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && physical(source) && !relic(source)) {
            if (level() instanceof ServerLevel level) {
                level.sendParticles(ParticleTypes.CRIT, getX(), getY(0.6), getZ(), 8, 0.4, 0.4, 0.4, 0.1);
                level.playSound(null, blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 0.6F, 1.6F);
            }
            return false;
        }
        // sibuxiang's cover drinks part of any blow that still lands
        if (kind == BeastKind.SIBUXIANG && level().getGameTime() >= coverReady) {
            // The cover rearms every 300 ticks and is applied before super.hurt, so it absorbs
            // part of the very blow that triggered it.
            coverReady = level().getGameTime() + 300;
            // Amplifier 4 grants 20 absorption points, which last 200 ticks unless used up first.
            addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 200, 4));
        }
        return super.hurt(source, amount);
    }

    /**
     * Damage types listed in the tensura:is_physical tag count as physical for the lion's fleece.
     */
    private static final TagKey<DamageType> PHYSICAL = TagKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("tensura", "is_physical"));

    private static boolean physical(DamageSource source) {
        return source.is(PHYSICAL);
    }

    /** Weapons whose id names pure magisteel, hihiirokane, excalibur or a relic cut through the lion's fleece. */
    private static boolean relic(DamageSource source) {
        // Only blows where the direct entity is the living attacker itself count, so arrows and
        // other projectiles never qualify even when a relic is held.
        if (source.getDirectEntity() instanceof LivingEntity attacker && attacker == source.getEntity()) {
            ItemStack weapon = attacker.getMainHandItem();
            if (weapon.isEmpty()) {
                return false;
            }
            // Only the item's registry path is tested, with any namespace ignored. Example: a path
            // such as pure_magisteel_sword matches.
            String id = BuiltInRegistries.ITEM.getKey(weapon.getItem()).getPath();
            return id.contains("pure_magisteel") || id.contains("hihiirokane")
                    || id.contains("excalibur") || id.contains("relic");
        }
        return false;
    }

    // ---- on-hit aftereffects -------------------------------------------------

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        // Effects apply only after a hit that landed, on the server, against a living target;
        // otherwise the base result is passed through unchanged.
        if (!hit || !(level() instanceof ServerLevel level) || !(target instanceof LivingEntity living)) {
            return hit;
        }
        switch (kind) {
            case DEMON_BOAR -> {
                // rends armour, then strips one beneficial effect
                for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                        EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                    ItemStack armour = living.getItemBySlot(slot);
                    if (!armour.isEmpty() && armour.isDamageableItem()) {
                        // Each damageable armour piece loses 8 durability, or 24 from a giant, and
                        // can break.
                        armour.hurtAndBreak(giant() ? 24 : 8, living, slot);
                    }
                }
                List<MobEffectInstance> boons = living.getActiveEffects().stream()
                        .filter(effect -> effect.getEffect().value().isBeneficial())
                        .toList();
                if (!boons.isEmpty()) {
                    // Removes one beneficial effect chosen uniformly at random; targets with none
                    // lose nothing.
                    living.removeEffect(boons.get(random.nextInt(boons.size())).getEffect());
                }
            }
            case BUNYIP -> {
                // Only a target in water is dragged down by 0.6 and given Slowness III for 60
                // ticks.
                if (living.isInWater()) {
                    living.setDeltaMovement(living.getDeltaMovement().add(0.0, -0.6, 0.0));
                    living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2));
                    living.hurtMarked = true;
                }
            }
            case DYAVOL_TRON -> {
                // splash: the first other foe next to the target takes half damage
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        living.getBoundingBox().inflate(2.5),
                        a -> a != living && foe(a))) {
                    // The splash deals half of the current attack damage, and the break limits it
                    // to a single extra foe.
                    e.hurt(damageSources().mobAttack(this),
                            (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.5F);
                    break;
                }
            }
            case AMMIT -> {
                // Ammit feeds only when the blow killed the victim, the victim is a player,
                // villager or servant, and fewer than 6 meals are counted.
                if (!living.isAlive() && meals() < MAX_MEALS
                        && (living instanceof Player || living instanceof AbstractVillager
                        || FateTraits.has(living, FateTrait.SERVANT))) {
                    entityData.set(MEALS, meals() + 1);
                    // meals() already returns the increased count here. Example: the third meal
                    // sets +45% max health and +30% attack, and the sixth reaches +90% and +60%.
                    modify(Attributes.MAX_HEALTH, MEAL_MOD, 0.15 * meals());
                    modify(Attributes.ATTACK_DAMAGE, MEAL_MOD, 0.1 * meals());
                    // Heals a quarter of the new maximum, which already includes the meal bonus.
                    heal(getMaxHealth() * 0.25F);
                    level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, getX(), getY(0.7), getZ(), 20, 0.8, 0.8, 0.8, 0.1);
                    level.playSound(null, blockPosition(), SoundEvents.RAVAGER_CELEBRATE, SoundSource.HOSTILE, 1.5F, 0.5F);
                }
            }
            default -> {
            }
        }
        return hit;
    }

    /** Untamed hostile beasts hunt players and villagers; Ammit also hunts servants. */
    private boolean prey(LivingEntity e) {
        // Tamed or owned beasts and non-hostile kinds never treat anything as prey.
        if (isTame() || getOwnerUUID() != null || !kind.hostile()) {
            return false;
        }
        if (e instanceof Player player) {
            // Creative and spectator players are skipped.
            return !player.isCreative() && !player.isSpectator();
        }
        return e instanceof AbstractVillager
                || (kind == BeastKind.AMMIT && FateTraits.has(e, FateTrait.SERVANT));
    }

    // ---- loot ----------------------------------------------------------------

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        if (kind == BeastKind.DEMON_BOAR) {
            // A giant drops 12 to 20 meat and a normal boar 2 to 4, on top of the base loot.
            int n = giant() ? 12 + random.nextInt(9) : 2 + random.nextInt(3);
            spawnAtLocation(new ItemStack(MagusBlocks.DEMON_BOAR_MEAT.get(), n));
        }
    }

    // ---- brain ---------------------------------------------------------------

    @Override
    protected Brain.Provider<?> brainProvider() {
        return new SmartBrainProvider<>(this);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The SmartBrainLib brain ticks only through this call, so removing it would freeze all
        // sensing and task logic.
        this.tickBrain(this);
    }

    @Override
    public List<? extends ExtendedSensor<? extends BeastEntity>> getSensors() {
        // Nearby living entities feed targeting and look tasks, and the hurt-by sensor records
        // attackers for retaliation.
        return ObjectArrayList.of(
                new NearbyLivingEntitySensor<>(),
                new HurtBySensor<>()
        );
    }

    @Override
    public BrainActivityGroup<? extends BeastEntity> getCoreTasks() {
        return BrainActivityGroup.coreTasks(
                new FloatToSurfaceOfFluid<BeastEntity>()
                        .startCondition(e -> e.kind().move() != BeastKind.Move.SWIM),
                new LookAtTarget<>(),
                TensuraTamableEntity.getMoveToWalkTarget()
        );
    }

    @Override
    public BrainActivityGroup<? extends BeastEntity> getIdleTasks() {
        // FirstApplicableBehaviour runs only the first of its tasks whose start condition passes,
        // so the order here is the priority order.
        return BrainActivityGroup.idleTasks(
                new FirstApplicableBehaviour<>(
                        TensuraBehaviourHelper.getMoveToWanderPos()
                                .startCondition(e -> !e.isVehicle() && e.getOwnerUUID() != null),
                        TensuraBehaviourHelper.getPreyTargeting(this, this::prey),
                        new SubordinateFollowOwner<>()
                                .startCondition(e -> !e.isVehicle()),
                        new SetRandomLookTarget<>()
                ),
                new OneRandomBehaviour<>(
                        new SetRandomWalkTarget<>(),
                        new Idle<>().runFor(e -> e.getRandom().nextInt(30, 60))
                ).startCondition(e -> !e.isOrderedToSit() && !e.isVehicle())
        );
    }

    @Override
    public BrainActivityGroup<? extends BeastEntity> getFightTasks() {
        return BrainActivityGroup.fightTasks(
                new InvalidateAttackTarget<>(),
                new SetWalkTargetToAttackTarget<BeastEntity>()
                        .speedMod((e, t) -> 1.3F)
                        .startCondition(e -> !e.isVehicle()),
                new AnimatableMeleeAttack<>(3).attackInterval(e -> 20)
        );
    }

    // ---- save data -----------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the two flags are stored; permanent attribute modifiers are already saved with the
        // entity's attributes.
        tag.putBoolean("Giant", giant());
        tag.putInt("Meals", meals());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Setting these synced values also runs onSyncedDataUpdated, which refreshes the
        // dimensions after loading.
        entityData.set(GIANT, tag.getBoolean("Giant"));
        entityData.set(MEALS, tag.getInt("Meals"));
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        // Returning null together with isFood being false means these beasts never breed.
        return null;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Having no default, this switch must name every kind, so adding a kind without a sound
        // here fails to compile.
        return switch (kind) {
            case CERBERUS -> SoundEvents.WOLF_GROWL;
            case QUETZALCOATL -> SoundEvents.PHANTOM_AMBIENT;
            case SIBUXIANG -> SoundEvents.HORSE_AMBIENT;
            case DIVINE_BULL -> SoundEvents.COW_AMBIENT;
            case DEMON_BOAR -> SoundEvents.HOGLIN_AMBIENT;
            case BUNYIP -> SoundEvents.DROWNED_AMBIENT_WATER;
            case DYAVOL_TRON -> SoundEvents.HOGLIN_AMBIENT;
            case AMMIT -> SoundEvents.RAVAGER_AMBIENT;
            case SHANSHAN -> SoundEvents.FOX_SNIFF;
            case NEMEAN_LION -> SoundEvents.RAVAGER_AMBIENT;
        };
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return switch (kind) {
            case CERBERUS -> SoundEvents.WOLF_HURT;
            case SIBUXIANG -> SoundEvents.HORSE_HURT;
            case DIVINE_BULL -> SoundEvents.COW_HURT;
            case DEMON_BOAR, DYAVOL_TRON -> SoundEvents.HOGLIN_HURT;
            default -> SoundEvents.RAVAGER_HURT;
        };
    }

    @Override
    protected SoundEvent getDeathSound() {
        return switch (kind) {
            case CERBERUS -> SoundEvents.WOLF_DEATH;
            case SIBUXIANG -> SoundEvents.HORSE_DEATH;
            case DIVINE_BULL -> SoundEvents.COW_DEATH;
            case DEMON_BOAR, DYAVOL_TRON -> SoundEvents.HOGLIN_DEATH;
            default -> SoundEvents.RAVAGER_DEATH;
        };
    }

    @Override
    protected float getSoundVolume() {
        // Divine-rank kinds are heard at double volume, and so from farther away.
        return kind.rank() == BeastKind.Rank.DIVINE ? 2.0F : 1.0F;
    }

    // ---- animation -----------------------------------------------------------

    private PlayState loop(AnimationState<BeastEntity> state) {
        // Switches between the kind's looping move and idle animations depending on whether the
        // entity is moving.
        return state.setAndContinue(state.isMoving() ? move : idle);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A 4-tick transition blends the change between idle and move.
        controllers.add(new AnimationController<>(this, "loop", 4, this::loop));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
