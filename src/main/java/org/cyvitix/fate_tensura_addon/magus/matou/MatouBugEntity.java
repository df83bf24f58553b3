/*
 * Abstract base for tamable, GeckoLib-animated bug mobs whose brain comes from SmartBrainLib, with
 * three modes chosen in aiStep. In bullet mode the bug homes on a target and replaces all normal
 * AI. Otherwise normal brain AI runs, and a timed devour walk can run on top of it. Subclasses
 * supply kind(), which names the animations and the jar item, and override hooks such as busy()
 * and fights() that gate brain behaviours and targeting. Only bullet state is written to NBT by
 * this class. An owner's sneak-click turns the bug back into a jar item.
 */
package org.cyvitix.fate_tensura_addon.magus.matou;

import io.github.manasmods.tensura.entity.ai.behaviour.TensuraBehaviourHelper;
import io.github.manasmods.tensura.entity.ai.behaviour.path.SubordinateFollowOwner;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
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

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public abstract class MatouBugEntity extends TensuraTamableEntity
        implements GeoEntity, SmartBrainOwner<MatouBugEntity>, ISubordinate {

    /**
     * Cache that GeckoLib requires for every animatable instance, returned by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * These initializers call kind() while this superclass is being constructed, before subclass
     * fields are set, so a subclass's kind() must not rely on its own instance fields.
     */
    private final RawAnimation idle = RawAnimation.begin().thenLoop("animation." + kind().id() + ".idle");
    private final RawAnimation crawl = RawAnimation.begin().thenLoop("animation." + kind().id() + ".crawl");

    /**
     * A non-null value is the flag for bullet mode, which isBullet() tests and endBullet() clears.
     */
    @Nullable
    private UUID bulletTarget;
    /**
     * Damage dealt once on impact.
     */
    private float bulletDamage;
    /**
     * Counts flight ticks since launch; bulletTick ends the flight once it passes 120.
     */
    private int bulletTicks;

    /** Horizontal direction of the current devour command; null when none is active. */
    @Nullable
    private Vec3 devourDir;
    /**
     * Remaining devour ticks; devourTick decrements before testing, so a value of N gives N-1
     * active ticks, and 1 or less gives none.
     */
    private int devourTicks;

    protected MatouBugEntity(EntityType<? extends MatouBugEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Its id builds the animation names and selects the jar item made in mobInteract.
     */
    public abstract BugKind kind();

    /** While busy, the bug neither wanders, follows its owner nor idles around. */
    protected boolean busy() { return false; }

    /** Whether an owner's sneak-right-click with an empty hand jars this bug. */
    protected boolean jarsOnSneakClick() { return true; }

    /**
     * Ticks between melee attacks, passed to AnimatableMeleeAttack; 20 ticks is one second.
     */
    protected int attackInterval() { return 20; }

    /**
     * Speed modifier used by SetWalkTargetToAttackTarget while chasing.
     */
    protected float chaseSpeed() { return 1.3F; }

    /** Whether this bug picks fights and attacks at all. */
    protected boolean fights() { return true; }

    // ── taming ───────────────────────────────────────────────────────────────

    public void bornTo(Player owner) {
        this.tame(owner);
        this.setOwnerCommand(0);
    }

    // ── bullet mode ──────────────────────────────────────────────────────────

    public void launchAt(LivingEntity target, float damage) {
        // The tick count restarts, so the 120-tick timeout runs from this launch.
        this.bulletTarget = target.getUUID();
        this.bulletDamage = damage;
        this.bulletTicks = 0;
        this.setNoGravity(true);
        // With noPhysics set, Entity.move applies the offset without block collision, so the bug
        // flies straight through terrain.
        this.noPhysics = true;
    }

    public boolean isBullet() { return this.bulletTarget != null; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Bullet keys are written only in bullet mode, and their absence on load means the bug is
        // not a bullet.
        if (this.bulletTarget != null) {
            tag.putUUID("BulletTarget", this.bulletTarget);
            tag.putFloat("BulletDamage", this.bulletDamage);
            tag.putInt("BulletTicks", this.bulletTicks);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("BulletTarget")) {
            this.bulletTarget = tag.getUUID("BulletTarget");
            this.bulletDamage = tag.getFloat("BulletDamage");
            this.bulletTicks = tag.getInt("BulletTicks");
            // Vanilla entity data already saves NoGravity, but noPhysics is not saved, so it is
            // restored here.
            this.noPhysics = true;
        }
    }

    /**
     * Restores gravity and collision, and the next aiStep falls back to normal AI.
     */
    private void endBullet() {
        this.bulletTarget = null;
        this.setNoGravity(false);
        this.noPhysics = false;
    }

    /** Replaces the whole aiStep while the bug is flying as a bullet. */
    private void bulletTick(ServerLevel level) {
        // getEntity only finds entities loaded in this level. A missing, non-living or dead target
        // ends the flight, and so does reaching tick 121 because of the pre-increment.
        Entity found = level.getEntity(this.bulletTarget);
        if (!(found instanceof LivingEntity target) || !target.isAlive()
                || ++this.bulletTicks > 120) { this.endBullet(); return; } // 6s timeout
        // Hit radius is 1 plus half the target's width, measured from the bug to the target's box
        // centre; a target 0.6 wide is hit within 1.3 blocks.
        Vec3 to = target.getBoundingBox().getCenter().subtract(this.position());
        if (to.length() < 1.0 + target.getBbWidth() * 0.5) {
            target.hurt(this.damageSources().mobAttack(this), this.bulletDamage);
            level.sendParticles(new DustParticleOptions(new Vector3f(0.45F, 0.05F, 0.08F), 1.4F),
                    this.getX(), this.getY(0.5), this.getZ(), 20, 0.25, 0.25, 0.25, 0.0);
            level.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.SLIME_SQUISH, SoundSource.NEUTRAL, 1.0F, 1.2F);
            this.endBullet();
            // endBullet runs first so the bug's state is normal either way; it survives only if
            // the hit killed the target.
            if (target.isAlive()) this.kill(); // the bug dies on impact unless the target died
            return;
        }
        // Direction is recomputed each tick, so the bug homes at a fixed 1.1 blocks per tick.
        Vec3 v = to.normalize().scale(1.1);
        this.setDeltaMovement(v);
        this.move(MoverType.SELF, v);
        // Converts the velocity to Minecraft yaw in degrees; v = (0, 0, 1) gives 0, and v = (1, 0,
        // 0) gives -90.
        this.setYRot((float) (Math.atan2(-v.x, v.z) * (180.0 / Math.PI)));
        level.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY(0.5), this.getZ(), 1, 0, 0, 0, 0);
    }

    // ── devour command ───────────────────────────────────────────────────────

    /** Sends the bug walking in a direction, eating organic blocks on its way. */
    public void devour(Vec3 direction, int ticks) {
        // The vertical part is dropped to keep the walk horizontal; a straight up or down
        // direction normalizes to the zero vector, so the bug targets its own position.
        this.devourDir = new Vec3(direction.x, 0, direction.z).normalize();
        this.devourTicks = ticks;
    }

    private void devourTick(ServerLevel level) {
        // The null check also covers a bug whose devour state was cleared elsewhere.
        if (--this.devourTicks <= 0 || this.devourDir == null) { this.devourDir = null; return; }
        // Keep walking toward a point ahead in the commanded direction.
        Vec3 ahead = this.position().add(this.devourDir.scale(3.0));
        if (this.tickCount % 10 == 0) {
            // Every 10 ticks the goal is reset to 3 blocks ahead of the current position, so it
            // keeps moving forward with the bug.
            this.getNavigation().moveTo(ahead.x, ahead.y, ahead.z, 1.3);
        }
        // Fighting bugs target nearby prey, never allies, the owner or bugs of the same owner.
        if (this.tickCount % 10 == 0 && this.fights()) {
            // Searches the bounding box grown by 3 blocks; finding no prey leaves any existing
            // target unchanged.
            LivingEntity prey = level.getNearestEntity(LivingEntity.class, TargetingConditions.forCombat()
                    .selector(e -> !this.isAlliedTo(e) && e != this.getOwner()
                            && !(e instanceof MatouBugEntity bug && bug.getOwnerUUID() != null
                                   && bug.getOwnerUUID().equals(this.getOwnerUUID()))),
                    this, this.getX(), this.getY(), this.getZ(), this.getBoundingBox().inflate(3));
            if (prey != null) this.setTarget(prey);
        }
        // Eats the first organic block in front of it, at, above or below its level.
        if (this.tickCount % 8 == 0) {
            // The cell 0.8 blocks ahead is checked first, then the cell above it and the cell
            // below it. At most one block is eaten every 8 ticks, with no drops, and it heals 1
            // health.
            BlockPos front = BlockPos.containing(this.position().add(this.devourDir.scale(0.8)));
            for (BlockPos p : new BlockPos[] { front, front.above(), front.below() }) {
                if (organic(level.getBlockState(p))) {
                    level.destroyBlock(p, false, this);
                    this.heal(1.0F);
                    break;
                }
            }
        }
    }

    /**
     * Matches logs, leaves, crops, flowers, saplings, wool, planks, hay bales and any BushBlock
     * subclass.
     */
    public static boolean organic(BlockState state) {
        return state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES) || state.is(BlockTags.CROPS)
                || state.is(BlockTags.FLOWERS) || state.is(BlockTags.SAPLINGS) || state.is(BlockTags.WOOL)
                || state.is(Blocks.HAY_BLOCK) || state.is(BlockTags.PLANKS)
                || state.getBlock() instanceof BushBlock;
    }

    // The normal AI only runs while the bug is not a bullet.
    @Override
    public void aiStep() {
        // The bullet branch skips super.aiStep entirely, so brain, travel and gravity handling do
        // not run. The client side always takes the normal branch.
        if (this.level() instanceof ServerLevel level && this.isBullet()) {
            this.bulletTick(level);
        } else {
            super.aiStep();
            // Devour runs after the brain, so its navigation and target calls come last in the
            // tick.
            if (this.level() instanceof ServerLevel level && this.devourDir != null) {
                this.devourTick(level);
            }
        }
    }

    /** Bugs are immune to Confusion and Hypnosis. */
    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // Compares the effect holder against the ids of the two Tensura effects; every other
        // effect goes to the default check.
        Holder<MobEffect> e = effect.getEffect();
        if (e.is(TensuraMobEffects.CONFUSION.getId())
                || e.is(TensuraMobEffects.HYPNOSIS.getId()))
            return false;
        return super.canBeAffected(effect);
    }

    /** The owner sneak-right-clicking with a glass bottle (or an empty hand, if allowed)
     *  turns the bug back into a jar item. */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        boolean bottle = held.is(Items.GLASS_BOTTLE);
        // Requires the owner, sneaking, and either a glass bottle or an empty hand on a bug that
        // allows it.
        if (this.isOwnedBy(player) && player.isShiftKeyDown()
                && (bottle || (held.isEmpty() && this.jarsOnSneakClick()))) {
            if (!this.level().isClientSide()) {
                // Creative players keep their bottle.
                if (bottle && !player.getAbilities().instabuild) held.shrink(1);
                ItemStack jar = BugJarItem.of(this.kind());
                // The jar drops at the player's feet when the inventory is full.
                if (!player.getInventory().add(jar)) player.drop(jar, false);
                this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.BOTTLE_FILL, SoundSource.NEUTRAL, 0.8F, 1.2F);
                // discard removes the bug without a death, so no death sound or drops occur.
                this.discard();
            }
            // On the client this returns success without changing anything, so the hand swings
            // while the server does the work.
            return InteractionResult.sidedSuccess(this.level().isClientSide());
        }
        return super.mobInteract(player, hand);
    }

    // ── brain ────────────────────────────────────────────────────────────────

    @Override
    protected Brain.Provider<?> brainProvider() {
        return new SmartBrainProvider<>(this);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The SmartBrain brain ticks after the Tensura server AI step.
        this.tickBrain(this);
    }

    @Override
    public List<? extends ExtendedSensor<? extends MatouBugEntity>> getSensors() {
        // Nearby-entity and hurt-by sensors feed the memories that the targeting and fight
        // behaviours read.
        return ObjectArrayList.of(new NearbyLivingEntitySensor<>(), new HurtBySensor<>());
    }

    @Override
    public BrainActivityGroup<? extends MatouBugEntity> getCoreTasks() {
        return BrainActivityGroup.coreTasks(
                new FloatToSurfaceOfFluid<>(),
                new LookAtTarget<>(),
                TensuraTamableEntity.getMoveToWalkTarget());
    }

    @Override
    public BrainActivityGroup<? extends MatouBugEntity> getIdleTasks() {
        // FirstApplicableBehaviour runs the first entry whose start condition passes: wander, prey
        // targeting with a filter that never matches, follow owner, then random look. Busy bugs
        // skip wander and follow.
        return BrainActivityGroup.idleTasks(
                new FirstApplicableBehaviour<MatouBugEntity>(
                        TensuraBehaviourHelper.getMoveToWanderPos().startCondition(e -> !e.busy()),
                        TensuraBehaviourHelper.getPreyTargeting(this, target -> false),
                        new SubordinateFollowOwner<MatouBugEntity>().startCondition(e -> !e.busy()),
                        new SetRandomLookTarget<>()),
                new OneRandomBehaviour<>(
                        new SetRandomWalkTarget<>(),
                        new Idle<MatouBugEntity>().runFor(e -> e.getRandom().nextInt(30, 60)))
                        .startCondition(e -> !e.isOrderedToSit() && !e.busy()));
    }

    @Override
    public BrainActivityGroup<? extends MatouBugEntity> getFightTasks() {
        // Non-fighting bugs only drop invalid attack targets and never chase or strike.
        if (!this.fights()) return BrainActivityGroup.fightTasks(new InvalidateAttackTarget<MatouBugEntity>());
        return BrainActivityGroup.fightTasks(
                new InvalidateAttackTarget<MatouBugEntity>(),
                new SetWalkTargetToAttackTarget<MatouBugEntity>().speedMod((e, t) -> e.chaseSpeed()),
                new AnimatableMeleeAttack<MatouBugEntity>(3).attackInterval(MatouBugEntity::attackInterval));
    }

    /** Only bugs that fight can attack. */
    @Override
    public boolean canAttack(LivingEntity target) {
        // Keeps non-fighting bugs from attacking even if something hands them a target.
        return this.fights() && super.canAttack(target);
    }

    // Bugs have no offspring and no food.
    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) { return null; }

    @Override
    public boolean isFood(ItemStack stack) { return false; }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.SILVERFISH_AMBIENT; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.SILVERFISH_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.SILVERFISH_DEATH; }

    // ── animation (loops per kind) ───────────────────────────────────────────

    private PlayState loop(AnimationState<MatouBugEntity> state) {
        // Crawl loops while the entity moves and idle loops otherwise, each named from kind().
        return state.setAndContinue(state.isMoving() ? this.crawl : this.idle);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Controller "loop" blends changes between the two loops over 4 ticks.
        controllers.add(new AnimationController<>(this, "loop", 4, this::loop));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }
}
