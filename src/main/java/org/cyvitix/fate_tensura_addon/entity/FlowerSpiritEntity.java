/*
 * Defines a tamable summoned spirit whose synced flower item sets its size and, for a sunflower,
 * raises its max health to at least 40. setFlower is the single path for changing the flower: it
 * stores a one-item copy, applies the health floor and recomputes dimensions, and loading from
 * save data goes through it too. bindTo makes the spirit a subordinate of its summoner, and from
 * then on the SmartBrainLib brain ticked in customServerAiStep handles following, finding the
 * nearest valid target and melee attacks in place of vanilla goals. GeckoLib animation switches
 * between walking and idle based on movement.
 */
package org.cyvitix.fate_tensura_addon.entity;

import io.github.manasmods.tensura.entity.ai.behaviour.path.SubordinateFollowOwner;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.tslat.smartbrainlib.api.SmartBrainOwner;
import net.tslat.smartbrainlib.api.core.BrainActivityGroup;
import net.tslat.smartbrainlib.api.core.SmartBrainProvider;
import net.tslat.smartbrainlib.api.core.behaviour.FirstApplicableBehaviour;
import net.tslat.smartbrainlib.api.core.behaviour.OneRandomBehaviour;
import net.tslat.smartbrainlib.api.core.behaviour.custom.attack.ConditionlessAttack;
import net.tslat.smartbrainlib.api.core.behaviour.custom.look.LookAtTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.misc.Idle;
import net.tslat.smartbrainlib.api.core.behaviour.custom.move.FloatToSurfaceOfFluid;
import net.tslat.smartbrainlib.api.core.behaviour.custom.path.SetRandomWalkTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.path.SetWalkTargetToAttackTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.target.InvalidateAttackTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.target.SetAttackTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.target.SetPlayerLookTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.target.SetRandomLookTarget;
import net.tslat.smartbrainlib.api.core.sensor.ExtendedSensor;
import net.tslat.smartbrainlib.api.core.sensor.vanilla.HurtBySensor;
import net.tslat.smartbrainlib.api.core.sensor.vanilla.NearbyLivingEntitySensor;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A tamable flower spirit carrying a single flower. A sunflower spirit is larger and
 * has at least 40 max health. Driven by a SmartBrainLib brain; in combat it deals
 * light melee damage.
 */
public class FlowerSpiritEntity extends TensuraTamableEntity implements SmartBrainOwner<FlowerSpiritEntity>, ISubordinate, GeoEntity {
    /**
     * Synced so clients see the same flower and can size the spirit to match.
     */
    private static final EntityDataAccessor<ItemStack> FLOWER = SynchedEntityData.defineId(
            FlowerSpiritEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * isSunflower, and with it the larger size and the health floor, only holds while this is
     * true.
     */
    private boolean ready = true;

    public FlowerSpiritEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        // Dimensions depend on the synced flower, so they are recomputed once the entity data
        // exists.
        refreshDimensions();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.FOLLOW_RANGE, 24.0D);
    }

    public ItemStack getFlower() {
        return this.entityData.get(FLOWER);
    }

    public void setFlower(ItemStack stack) {
        // Stores a single-item copy, so later changes to the caller's stack do not reach the
        // spirit.
        this.entityData.set(FLOWER, stack.copyWithCount(1));
        // Sunflower spirits get at least 40 max health.
        if (isSunflower()) {
            AttributeInstance health = getAttribute(Attributes.MAX_HEALTH);
            // Only raises the base value; a base already at or above 40 is left unchanged and
            // health is not refilled.
            if (health != null && health.getBaseValue() < 40.0D) {
                health.setBaseValue(40.0D);
                setHealth(getMaxHealth());
            }
        }
        refreshDimensions();
    }

    public boolean isSunflower() {
        return this.ready && getFlower().is(Items.SUNFLOWER);
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        EntityDimensions base = super.getDefaultDimensions(pose);
        // A sunflower spirit is 1.3 times as wide and 1.9 times as tall as the type's default
        // size.
        return isSunflower() ? base.scale(1.3F, 1.9F) : base;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Clients get the flower through entity data sync rather than setFlower, so they must
        // recompute the hitbox here.
        if (FLOWER.equals(key)) {
            this.refreshDimensions();
        }
    }

    /** Binds the spirit to whatever summoned it, as a tracked subordinate. */
    public void bindTo(LivingEntity owner) {
        // Taming a player owner marks the spirit as tamed; any other owner only has its UUID
        // recorded.
        if (owner instanceof Player player) {
            tame(player);
        } else {
            setOwnerUUID(owner.getUUID());
        }
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        if (existence != null) {
            existence.setPermanentOwner(owner.getUUID());
            existence.markDirty();
        }
        SubordinateHelper.setNeutral(this);
        SubordinateHelper.setFollow(this);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // New spirits default to a poppy until setFlower is called.
        builder.define(FLOWER, new ItemStack(Items.POPPY));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // An empty flower is not written, so on load the spirit keeps its default poppy.
        if (!getFlower().isEmpty()) {
            tag.put("Flower", getFlower().save(registryAccess()));
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Flower")) {
            // Goes through setFlower so the sunflower health floor and dimensions apply again
            // after loading; an unreadable item leaves the current flower.
            ItemStack.parse(registryAccess(), tag.getCompound("Flower")).ifPresent(this::setFlower);
        }
    }

    // Occasional spore motes drifting off the spirit.
    @Override
    public void tick() {
        super.tick();
        // Checked every 40 ticks with a one-in-three chance, so on average one mote appears every
        // 120 ticks, on the server only.
        if (level() instanceof ServerLevel level && (tickCount % 40 == 0 && random.nextInt(3) == 0)) {
            level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR,
                    getX(), getY() + 0.9D, getZ(), 1, 0.2D, 0.1D, 0.2D, 0.0D);
        }
    }

    @Override
    protected void registerGoals() {
        // Goals are replaced by the SmartBrainLib brain.
    }

    @NotNull
    @Override
    protected Brain.Provider<?> brainProvider() {
        return new SmartBrainProvider<>(this, true);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The brain is ticked during the server AI step, after the base class logic has run.
        this.tickBrain(this);
    }

    @Override
    public List<ExtendedSensor<FlowerSpiritEntity>> getSensors() {
        return List.of(new NearbyLivingEntitySensor<>(), new HurtBySensor<>());
    }

    @Override
    public BrainActivityGroup<FlowerSpiritEntity> getCoreTasks() {
        return BrainActivityGroup.coreTasks(
                new LookAtTarget<>(),
                new FloatToSurfaceOfFluid<>(),
                TensuraTamableEntity.getMoveToWalkTarget());
    }

    @Override
    public BrainActivityGroup<FlowerSpiritEntity> getIdleTasks() {
        // Following the owner comes before target search and wandering; roaming is skipped while
        // the spirit is ordered to sit.
        return BrainActivityGroup.idleTasks(
                new FollowOwner(),
                new FindTarget(),
                new SetPlayerLookTarget<>(),
                new SetRandomLookTarget<>(),
                new OneRandomBehaviour<>(
                        new SetRandomWalkTarget<>(),
                        new Idle<>().runFor(entity -> entity.getRandom().nextInt(30, 60))
                ).startCondition(entity -> !entity.isOrderedToSit())
        );
    }

    @Override
    public BrainActivityGroup<FlowerSpiritEntity> getFightTasks() {
        return BrainActivityGroup.fightTasks(
                new InvalidateAttackTarget<>(),
                new SetWalkTargetToAttackTarget<>(),
                new FirstApplicableBehaviour<>(
                        new ConditionlessAttack<FlowerSpiritEntity>(20).requiresTarget()
                                .attackInterval(entity -> 20).attack(FlowerSpiritEntity::melee)
                )
        );
    }

    private static void melee(FlowerSpiritEntity entity) {
        LivingEntity target = entity.getTarget();
        if (target == null) {
            return;
        }
        entity.swing(InteractionHand.MAIN_HAND);
        // Damage comes from doHurtTarget, so the ATTACK_DAMAGE attribute, 3 by default, sets the
        // hit strength.
        entity.doHurtTarget(target);
    }

    private static class FollowOwner extends SubordinateFollowOwner<FlowerSpiritEntity> {
    }

    private static class FindTarget extends SetAttackTarget<FlowerSpiritEntity> {
        FindTarget() {
            super(false);
            targetFinder(this::find);
        }

        private LivingEntity find(FlowerSpiritEntity entity) {
            // Searches a box grown by the follow range, 24 blocks by default, on every side, keeps
            // entities that shouldTarget accepts and returns the nearest by squared distance, or
            // null when none qualify.
            return entity.level().getEntitiesOfClass(LivingEntity.class,
                            entity.getBoundingBox().inflate(entity.getAttributeValue(Attributes.FOLLOW_RANGE)),
                            e -> entity.shouldTarget(entity, e, LivingEntity::canBeSeenAsEnemy))
                    .stream().min((a, b) -> Double.compare(a.distanceToSqr(entity), b.distanceToSqr(entity)))
                    .orElse(null);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Blends over 4 ticks between walk and idle depending on whether the spirit is moving.
        controllers.add(new AnimationController<>(this, "main", 4,
                state -> state.setAndContinue(state.isMoving() ? WALK : IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
