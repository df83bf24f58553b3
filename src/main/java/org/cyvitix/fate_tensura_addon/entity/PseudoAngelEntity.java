package org.cyvitix.fate_tensura_addon.entity;

import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mozart.Performance;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Summoned angel that guards or fights for its owner and deals holy damage. */
public class PseudoAngelEntity extends PathfinderMob implements GeoEntity {
    /** PROTECT = bodyguard (intercepts incoming projectiles). ATTACK = hunts hostiles over a wider range. */
    public enum Mode {
        PROTECT, ATTACK
    }

    /** Tensura's holy damage type, resolved by id. */
    private static final ResourceKey<DamageType> HOLY =
            ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", "holy_damage"));

    /**
     * Synced so clients can time the strike animation. The default of -100 keeps isStriking false
     * at spawn, since 0 − (−100) = 100 ≥ 10.
     */
    private static final EntityDataAccessor<Integer> ATTACK_TICK =
            SynchedEntityData.defineId(PseudoAngelEntity.class, EntityDataSerializers.INT);

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.pseudo_angel.idle");
    private static final RawAnimation STRIKE = RawAnimation.begin().thenPlay("animation.pseudo_angel.strike");
    /**
     * Ticks between strikes.
     */
    private static final int ATTACK_COOLDOWN = 25;
    /** Target search radius around the owner in PROTECT mode. */
    private static final double PROTECT_RADIUS = 12.0D;
    /** Target search radius around the owner in ATTACK mode. */
    private static final double ATTACK_RADIUS = 32.0D;
    /** Base holy damage per strike. */
    private static final double BASE_DAMAGE = 4.0D;
    /** Scale applied to the square root of the owner's max EP for bonus holy damage per hit. */
    private static final double EP_DAMAGE_SCALE = 0.006D;

    /** Fixed max health per Angel. */
    private static final double MAX_HEALTH = 60.0D;
    /** How close a projectile's path must pass the Angel's centre to be swatted. */
    private static final double INTERCEPT_REACH = 1.6D;
    /** Range around the owner's chest in which PROTECT Angels watch for incoming projectiles. */
    private static final double INTERCEPT_WATCH = 14.0D;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private @Nullable UUID ownerId;
    private Mode mode = Mode.PROTECT;
    /** Stable bodyguard station index — assigned at summon, never reshuffled. */
    private int slot;
    /**
     * Counts down once per server tick while the owner is valid. The Angel is removed at 0.
     */
    private int lifetime;
    private int attackCooldown;
    /**
     * Server-side only; it is neither synced nor saved.
     */
    private @Nullable LivingEntity target;
    /** Client-side only: the local tickCount at which the last strike or swat was received. */
    private int clientAttackTick = -100;

    public PseudoAngelEntity(EntityType<? extends PseudoAngelEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
        // Together with removeWhenFarAway, this stops despawning. Only the owner checks and the
        // lifetime in tick() remove the Angel.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.FLYING_SPEED, 0.6D)
                .add(Attributes.ATTACK_DAMAGE, 8.0D)
                .add(Attributes.ARMOR, 10.0D);
    }

    /** Summon an Angel attached to {@code owner} in {@code mode}, at bodyguard station {@code slot}. */
    public static PseudoAngelEntity summon(ServerLevel level, LivingEntity owner, Mode mode, int slot) {
        PseudoAngelEntity angel = new PseudoAngelEntity(AllEntities.PSEUDO_ANGEL.get(), level);
        angel.ownerId = owner.getUUID();
        angel.mode = mode;
        angel.slot = slot;
        // Short base life; keepAlive extends it.
        angel.lifetime = 10;
        // Computed while tickCount is 0, so the spawn point depends on the slot alone.
        Vec3 at = angel.homePosition(owner);
        angel.moveTo(at.x, at.y, at.z, owner.getYRot(), 0.0F);
        level.addFreshEntity(angel);
        level.sendParticles(ParticleTypes.END_ROD, at.x, at.y + 1.0D, at.z, 12, 0.3D, 0.6D, 0.3D, 0.02D);
        return angel;
    }

    /** True when {@code entity} is this Angel's owner. */
    @Override
    public boolean isOwnedBy(LivingEntity entity) {
        // A null ownerId never equals a UUID, so an unowned Angel has no owner.
        return entity.getUUID().equals(this.ownerId);
    }

    public Mode getMode() {
        return this.mode;
    }

    public int getSlot() {
        return this.slot;
    }

    /** Raises the remaining lifetime to at least {@code ticks}. */
    public void keepAlive(int ticks) {
        // Acts as a floor, not an addition. With 3 ticks left, keepAlive(20) gives 20; with 30
        // left, it stays 30. Callers must keep refreshing it.
        this.lifetime = Math.max(this.lifetime, ticks);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ATTACK_TICK, -100);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // The initial sync on tracking (tickCount 0) is a past strike, not a new one.
        if (ATTACK_TICK.equals(key) && this.level().isClientSide && this.tickCount > 0) {
            this.clientAttackTick = this.tickCount;
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level() instanceof ServerLevel level) {
            LivingEntity owner = this.ownerId == null ? null
                    : level.getEntity(this.ownerId) instanceof LivingEntity livingEntity ? livingEntity : null;
            // Short-circuit order means lifetime only ticks down while the owner is valid. An
            // owner in another level, or one not found in this one, removes the Angel at once.
            if (owner == null || !owner.isAlive() || owner.level() != level || --this.lifetime <= 0) {
                level.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 1.0D, this.getZ(),
                        10, 0.3D, 0.6D, 0.3D, 0.03D);
                this.discard();
                return;
            }

            // Re-acquire when the target died, strayed out of range, or every second.
            if (this.target == null || !this.target.isAlive()
                    || this.target.distanceToSqr(owner) > this.radius() * this.radius()
                    || this.tickCount % 20 == 0) {
                // Range is measured from the owner, not the Angel. The periodic search lets a
                // nearer hostile take over.
                this.target = this.findTarget(level, owner);
            }

            // Interception: a projectile flying at the owner draws a PROTECT Angel off its station
            // into the projectile's path; once the path passes close enough it is swatted away.
            Projectile intercept = this.mode == Mode.PROTECT ? this.incomingProjectile(level, owner) : null;
            Vec3 movement;
            if (intercept != null) {
                // The owner's chest is taken at 60% of their height.
                Vec3 chest = owner.position().add(0.0D, owner.getBbHeight() * 0.6D, 0.0D);
                Vec3 toProjectile = intercept.position().subtract(chest);
                // The intercept point is on the chest-to-projectile line, at half the distance but
                // at most 2.5 blocks. A projectile 8 blocks away gives 2.5; one 3 blocks away
                // gives 1.5. Half the Angel's height is subtracted so its centre, not its feet,
                // lands there.
                Vec3 interceptPoint = chest.add(toProjectile.normalize().scale(Math.min(2.5D, toProjectile.length() * 0.5D)))
                        .subtract(0.0D, this.getBbHeight() * 0.5D, 0.0D);
                // super.tick() has already run travel(), so this velocity is used on the next
                // tick.
                movement = interceptPoint.subtract(this.position()).scale(0.5D);
                // Tested against the Angel's current position.
                if (this.swats(intercept)) {
                    level.sendParticles(ParticleTypes.END_ROD, intercept.getX(), intercept.getY(),
                            intercept.getZ(), 10, 0.2D, 0.2D, 0.2D, 0.08D);
                    level.playSound(null, intercept.getX(), intercept.getY(), intercept.getZ(),
                            SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL,
                            1.2F, 1.4F);
                    intercept.discard();
                    this.entityData.set(ATTACK_TICK, this.tickCount); // blade sweep on the block
                }
            } else {
                // Close in on the target, or return to the station around the owner.
                Vec3 goal;
                if (this.target != null) {
                    Vec3 targetPos = this.target.position();
                    Vec3 fromTarget = targetPos.subtract(this.position());
                    // The goal is 30% up the target, 1.2 blocks short along the Angel-to-target
                    // line, on the Angel's side.
                    goal = targetPos.add(0.0D, this.target.getBbHeight() * 0.3D, 0.0D)
                            .subtract(fromTarget.normalize().scale(1.2D)); // station just off the target's near side
                } else {
                    goal = this.homePosition(owner);
                }
                // Covers 18% of the remaining gap per tick. A goal 5 blocks away gives 0.9.
                movement = goal.subtract(this.position()).scale(0.18D);
            }
            // Speed caps in blocks per tick: 1.4 while intercepting, 0.9 while chasing, 0.6 while
            // returning to the station.
            double max = intercept != null ? 1.4D : this.target != null ? 0.9D : 0.6D;
            if (movement.length() > max) {
                movement = movement.normalize().scale(max);
            }
            this.setDeltaMovement(movement);
            // Faces the target, or the owner when there is none. Only yaw is set.
            Vec3 facing = (this.target != null ? this.target.position() : owner.position()).subtract(this.position());
            this.setYRot((float) (Mth.atan2(facing.z, facing.x) * (180F / (float) Math.PI)) - 90.0F);
            this.yBodyRot = this.getYRot();
            this.yHeadRot = this.getYRot();

            if (this.attackCooldown > 0) {
                this.attackCooldown--;
            }
            // 6.25 = 2.5², so strikes land within 2.5 blocks.
            if (this.target != null && this.attackCooldown == 0
                    && this.distanceToSqr(this.target) < 6.25D) {
                this.strike(level, owner, this.target);
            }
        } else if (this.random.nextInt(4) == 0) {
            this.level().addParticle(ParticleTypes.END_ROD,
                    this.getX() + (this.random.nextDouble() - 0.5D) * 0.8D,
                    this.getY() + this.random.nextDouble() * 2.0D,
                    this.getZ() + (this.random.nextDouble() - 0.5D) * 0.8D,
                    0.0D, -0.01D, 0.0D);
        }
    }

    /** The nearest moving projectile heading toward the owner's chest, ignoring the owner's and
     * friendlies' own shots; null if there is none. */
    private @Nullable Projectile incomingProjectile(ServerLevel level, LivingEntity owner) {
        Vec3 chest = owner.position().add(0.0D, owner.getBbHeight() * 0.6D, 0.0D);
        Projectile best = null;
        double bestDistance = Double.MAX_VALUE;
        // The watch area is a cube reaching 14 blocks each way from the chest. Projectiles without
        // a living shooter are still candidates.
        for (Projectile projectile : level.getEntitiesOfClass(Projectile.class,
                new AABB(chest, chest).inflate(INTERCEPT_WATCH), Entity::isAlive)) {
            if (projectile.getOwner() instanceof LivingEntity shooter
                    && (shooter == owner
                    || ArquebusVolley.isFriendly(owner, shooter))) {
                continue; // never catch the owner's own / a friendly's fire
            }
            Vec3 velocity = projectile.getDeltaMovement();
            // Squared speed below 0.01 means under 0.1 blocks per tick; such near-still
            // projectiles are ignored.
            if (velocity.lengthSqr() < 0.01D) continue;
            Vec3 toChest = chest.subtract(projectile.position());
            // Only projectiles flying roughly toward the chest.
            if (velocity.normalize().dot(toChest.normalize()) < 0.85D) continue;
            double distance = toChest.lengthSqr();
            // The projectile nearest the chest wins.
            if (distance < bestDistance) { bestDistance = distance; best = projectile; }
        }
        return best;
    }

    /** True when the projectile's path over its next step passes within INTERCEPT_REACH of the
     * Angel's centre (swept segment, so fast projectiles are caught too). */
    private boolean swats(Projectile projectile) {
        Vec3 from = projectile.position();
        Vec3 velocity = projectile.getDeltaMovement();
        Vec3 angel = this.position().add(0.0D, this.getBbHeight() * 0.5D, 0.0D);
        // t projects the Angel onto the segment from the projectile to one tick ahead, clamped to
        // its ends; zero velocity uses the start. For example, velocity (2,0,0) with the Angel 1
        // block ahead and 1 block aside gives t = 0.5 and a distance of 1 ≤ 1.6, so it is swatted.
        double t = velocity.lengthSqr() < 1.0E-6D ? 0.0D
                : Mth.clamp(angel.subtract(from).dot(velocity) / velocity.lengthSqr(), 0.0D, 1.0D);
        return from.add(velocity.scale(t)).distanceToSqr(angel) <= INTERCEPT_REACH * INTERCEPT_REACH;
    }

    private double radius() {
        return this.mode == Mode.ATTACK ? ATTACK_RADIUS : PROTECT_RADIUS;
    }

    private @Nullable LivingEntity findTarget(ServerLevel level, LivingEntity owner) {
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        // The search box is a cube, so a corner candidate can lie beyond the radius. The distance
        // test in tick() then re-runs the search each tick. Other Angels are never targeted,
        // whoever owns them.
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class,
                owner.getBoundingBox().inflate(this.radius()),
                e -> !(e instanceof PseudoAngelEntity)
                        && ArquebusVolley.isHostile(owner, e))) {
            // Nearest to the owner, not to the Angel.
            double distance = candidate.distanceToSqr(owner);
            if (distance < bestDistance) {
                best = candidate;
                bestDistance = distance;
            }
        }
        return best;
    }

    private void strike(ServerLevel level, LivingEntity owner, LivingEntity victim) {
        this.attackCooldown = ATTACK_COOLDOWN;
        this.entityData.set(ATTACK_TICK, this.tickCount);
        // Damage ignores the ATTACK_DAMAGE attribute. Max EP of 1,000,000 gives 4 + 1000 × 0.006 =
        // 10; negative EP counts as 0.
        float damage = (float) (BASE_DAMAGE + Math.sqrt(Math.max(0.0D,
                EnergyHelper.getMaxEP(owner))) * EP_DAMAGE_SCALE);
        // The Angel is the direct entity and the owner the cause. Throws if the holy damage type
        // is not registered.
        DamageSource source = new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(HOLY), this, owner);
        // The cooldown is already set even if this hit is refused.
        victim.hurt(source, damage);
        level.sendParticles(ParticleTypes.END_ROD, victim.getX(), victim.getY(0.6D), victim.getZ(),
                8, 0.3D, 0.4D, 0.3D, 0.05D);
        level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.NEUTRAL, 1.0F, 0.6F + this.random.nextFloat() * 0.4F);
    }

    /** Orbiting station around the owner for this Angel's slot, with a slight bob. */
    private Vec3 homePosition(LivingEntity owner) {
        // Slots step by about 137.5° so stations spread out. The orbit advances 0.02 rad per tick,
        // about 314 ticks per turn.
        double angle = this.slot * 2.399963D + this.tickCount * 0.02D;
        // The radius cycles 2.5, 3.7, 4.9 with slot % 3. Height is 1.2 or 2.0 by slot parity, with
        // a ±0.2 bob.
        double radius = 2.5D + this.slot % 3 * 1.2D;
        return owner.position().add(Math.cos(angle) * radius,
                1.2D + this.slot % 2 * 0.8D + Math.sin(this.tickCount * 0.05D + this.slot) * 0.2D,
                Math.sin(angle) * radius);
    }

    @Override
    public void travel(Vec3 travelVector) {
        // Ignores the input vector and friction: moves by exactly the velocity set in tick(). With
        // noPhysics it passes through blocks.
        this.move(MoverType.SELF, this.getDeltaMovement());
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Killable by anyone — but never by its own owner.
        if (source.getEntity() instanceof LivingEntity attacker && this.ownerId != null
                && attacker.getUUID().equals(this.ownerId)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // discard() does not call die(), so Angels removed by lifetime or owner loss never reach
        // angelFell.
        if (!this.level().isClientSide && this.ownerId != null) {
            Performance.angelFell(
                    this.ownerId, this.mode, this.slot);
            if (this.level() instanceof ServerLevel level) {
                level.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 1.0D, this.getZ(),
                        25, 0.4D, 0.8D, 0.4D, 0.06D);
            }
        }
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Angels do not survive unload or reload.
        return false;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    @Override
    public boolean isNoGravity() {
        return true;
    }

    /** True for 10 ticks after the last strike or swat. */
    public boolean isStriking(float partialTick) {
        int start = this.level().isClientSide ? this.clientAttackTick : this.entityData.get(ATTACK_TICK);
        return this.tickCount + partialTick - start < 10.0F;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Blends over 3 ticks between idle and strike.
        controllers.add(new AnimationController<>(this, "main", 3, state -> {
            if (this.isStriking(state.getPartialTick())) {
                return state.setAndContinue(STRIKE);
            }
            return state.setAndContinue(IDLE);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
    }

}
