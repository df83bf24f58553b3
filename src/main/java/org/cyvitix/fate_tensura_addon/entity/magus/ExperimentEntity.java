/*
 * A small tamable creature whose behaviour comes from a SmartBrainLib brain and whose looks come
 * from GeckoLib animations. Each server AI step ticks the brain: core tasks (floating, looking,
 * walking to the walk target) always run, idle tasks wander, follow the owner or idle, and fight
 * tasks chase the attack target and strike. Each strike triggers the "lunge" animation on the
 * "action" controller, while the "loop" controller picks sit, crawl or idle every frame. Breeding
 * and feeding are turned off.
 */
package org.cyvitix.fate_tensura_addon.entity.magus;

import io.github.manasmods.tensura.entity.ai.behaviour.TensuraBehaviourHelper;
import io.github.manasmods.tensura.entity.ai.behaviour.path.SubordinateFollowOwner;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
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

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ExperimentEntity extends TensuraTamableEntity implements GeoEntity, SmartBrainOwner<ExperimentEntity>, ISubordinate {
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.experiment.idle");
    private static final RawAnimation CRAWL = RawAnimation.begin().thenLoop("animation.experiment.crawl");
    private static final RawAnimation SIT = RawAnimation.begin().thenLoop("animation.experiment.sit");
    /**
     * GeckoLib keeps this instance's controller and animation state here, and reaches it through
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ExperimentEntity(EntityType<? extends ExperimentEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Starts from the Tensura template's mob attributes and sets this creature's values on top: 20
     * health is ten hearts, and a follow range of 24 limits how far the nearby-entity sensor
     * looks.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20)
                .add(Attributes.ATTACK_DAMAGE, 3)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.ARMOR, 1)
                .add(Attributes.FOLLOW_RANGE, 24);
    }

    /**
     * Tames first so the owner is set, then sets the owner command to 0.
     */
    public void bornTo(Player owner) {
        this.tame(owner);
        this.setOwnerCommand(0);
    }

    @Override
    protected Brain.Provider<?> brainProvider() {
        // SmartBrainProvider builds the brain from this class's getSensors and the core, idle and
        // fight task groups below.
        return new SmartBrainProvider<>(this);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Without this call the sensors and behaviours never run; it comes after the template's
        // own server step.
        this.tickBrain(this);
    }

    @Override
    public List<? extends ExtendedSensor<? extends ExperimentEntity>> getSensors() {
        // The nearby-entity sensor fills the memories that the targeting and look behaviours read,
        // and the hurt-by sensor records the last attacker.
        return ObjectArrayList.of(new NearbyLivingEntitySensor<>(), new HurtBySensor<>());
    }

    @Override
    public BrainActivityGroup<? extends ExperimentEntity> getCoreTasks() {
        return BrainActivityGroup.coreTasks(new FloatToSurfaceOfFluid<>(), new LookAtTarget<>(), TensuraTamableEntity.getMoveToWalkTarget());
    }

    @Override
    public BrainActivityGroup<? extends ExperimentEntity> getIdleTasks() {
        // FirstApplicableBehaviour runs only the first child, in listed order, whose start
        // conditions pass. Prey targeting gets a predicate that returns false for every entity.
        // The random walk or idle pair runs only while the creature is not ordered to sit, and the
        // idle lasts 30 to 59 ticks.
        return BrainActivityGroup.idleTasks(
                new FirstApplicableBehaviour<ExperimentEntity>(
                        TensuraBehaviourHelper.getMoveToWanderPos(),
                        TensuraBehaviourHelper.getPreyTargeting(this, living -> false),
                        new SubordinateFollowOwner<>(),
                        new SetRandomLookTarget<>()
                ),
                new OneRandomBehaviour<>(new SetRandomWalkTarget<>(), new Idle<ExperimentEntity>().runFor(e -> e.getRandom().nextInt(30, 60)))
                        .startCondition(e -> !e.isOrderedToSit())
        );
    }

    @Override
    public BrainActivityGroup<? extends ExperimentEntity> getFightTasks() {
        // The target is dropped once invalid, the creature walks toward it with a 1.40 speed
        // modifier, and the melee attack fires 4 ticks after it starts, at most once every 20
        // ticks (one second). The names "action" and "lunge" must match the controller and the
        // triggerable animation set up in registerControllers.
        return BrainActivityGroup.fightTasks(
                new InvalidateAttackTarget<>(),
                new SetWalkTargetToAttackTarget<>().speedMod((e, t) -> 1.40F),
                new AnimatableMeleeAttack<>(4)
                        .attackInterval(e -> 20)
                        .whenStarting(e -> e.triggerAnim("action", "lunge"))
        );
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        // No offspring is made, and with isFood false no item can start breeding.
        return null;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.SILVERFISH_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.ZOMBIE_VILLAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ZOMBIE_VILLAGER_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // Yields a pitch between 1.4 and 1.7.
        return 1.4F + this.random.nextFloat() * 0.3F;
    }

    /**
     * Sitting wins over movement, so a sitting creature pushed along still shows SIT rather than
     * CRAWL.
     */
    private PlayState loop(AnimationState<ExperimentEntity> state) {
        if (this.isInSittingPose()) return state.setAndContinue(SIT);
        return state.setAndContinue(state.isMoving() ? CRAWL : IDLE);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 5 is the blend time in ticks between the looping animations.
        controllers.add(new AnimationController<>(this, "loop", 5, this::loop));
        // Returning STOP means this controller plays nothing until a triggered animation is
        // active; "lunge" then plays once.
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("lunge", RawAnimation.begin().then("animation.experiment.lunge", Animation.LoopType.PLAY_ONCE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // The extra knockback is applied only when the base attack landed. Its direction vector
        // runs from the target toward this creature, and knockback pushes the opposite way, so the
        // target is shoved away from it.
        boolean hit = super.doHurtTarget(target);
        if (hit && target instanceof LivingEntity living) {
            living.knockback(0.2, this.getX() - living.getX(), this.getZ() - living.getZ());
        }
        return hit;
    }
}
