/*
 * A tamable subordinate with skeleton stats whose AI runs entirely through SmartBrainLib rather
 * than vanilla goals. The brain built in brainProvider is ticked each server step, and its sensors
 * and core, idle and fight activity groups decide what the entity does. While idle it follows its
 * owner, looks around, wanders or rests when not sitting, and picks the nearest valid enemy within
 * follow range as its attack target. Once a target is set, the fight tasks walk it to that target
 * and strike in melee on a fixed interval, but only within reach.
 */
package org.cyvitix.fate_tensura_addon.entity;

import io.github.manasmods.tensura.entity.ai.behaviour.path.SubordinateFollowOwner;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.RangedAttackMob;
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

/** Skelett-Gefolgschaft. Folgt dem Owner und greift Gegner im Nahkampf an. */
public class VladWitherSubordinateEntity extends TensuraTamableEntity implements SmartBrainOwner<VladWitherSubordinateEntity>, RangedAttackMob, ISubordinate {
    public VladWitherSubordinateEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Returns the unbuilt skeleton builder, so a caller can still add or override attributes
     * before building.
     */
    public static AttributeSupplier.Builder createAttributes() {
        // Skelett-Baseline.
        return AbstractSkeleton.createAttributes();
    }

    @Override
    public void performRangedAttack(LivingEntity target, float distanceFactor) {
        // Reiner Nahkämpfer; Fernkampf bleibt unbenutzt.
    }

    /**
     * Left empty so that no vanilla goals compete with the brain; all behaviour comes from the
     * activity groups below.
     */
    @Override
    protected void registerGoals() {
    }

    // ==================== SmartBrain KI ====================

    @Override
    protected Brain.@NotNull Provider<?> brainProvider() {
        // The provider builds the brain from this entity's getSensors and its core, idle and fight
        // task groups.
        return new SmartBrainProvider<>(this, true);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The brain only advances here, after the superclass step; without this call no sensor or
        // behaviour would ever run.
        this.tickBrain(this);
    }

    @Override
    public List<ExtendedSensor<VladWitherSubordinateEntity>> getSensors() {
        // The nearby-entity memory feeds the look targets, and the hurt-by sensor records who last
        // damaged this entity.
        return List.of(new NearbyLivingEntitySensor<>(), new HurtBySensor<>());
    }

    @Override
    public BrainActivityGroup<VladWitherSubordinateEntity> getCoreTasks() {
        // Core tasks run every tick whatever activity is active, so looking, swimming up and
        // walking to a set walk target keep working during both idle and fight.
        return BrainActivityGroup.coreTasks(
                new LookAtTarget(),
                new FloatToSurfaceOfFluid(),
                // Läuft zum gesetzten WalkTarget -> ohne das bewegen sich Wanderer nie.
                TensuraTamableEntity.getMoveToWalkTarget()
        );
    }

    @Override
    public BrainActivityGroup<VladWitherSubordinateEntity> getIdleTasks() {
        // The owner-follow task comes before targeting, and setting an attack target here lets the
        // fight group take over. The random group runs one of its two children: either a walk
        // target or an idle pause of 30 to 59 ticks, since the upper bound of nextInt is
        // exclusive.
        return BrainActivityGroup.idleTasks(
                new SubordinateFollowOwnerWrapper(),
                new SetAttackTargetWrapper(),
                new SetPlayerLookTarget(),
                new SetRandomLookTarget(),
                // Zufalls-Laufen/Idle nur wenn nicht beim Sitzen.
                new OneRandomBehaviour<>(
                        new SetRandomWalkTarget(),
                        new Idle<VladWitherSubordinateEntity>().runFor(s -> s.getRandom().nextInt(30, 60))
                ).startCondition(s -> !s.isOrderedToSit())
        );
    }

    @Override
    public BrainActivityGroup<VladWitherSubordinateEntity> getFightTasks() {
        // The attack target is dropped first when it is no longer valid. The walk target is then
        // pointed at the attack target for the core move task to follow. The single attack uses 20
        // ticks both as its delay and as its interval, and it needs a target to start.
        return BrainActivityGroup.fightTasks(
                new InvalidateAttackTarget<VladWitherSubordinateEntity>(),
                new SetWalkTargetToAttackTarget<>(),
                new FirstApplicableBehaviour<VladWitherSubordinateEntity>(
                        new ConditionlessAttack<VladWitherSubordinateEntity>(20)
                                .requiresTarget()
                                .attackInterval(s -> 20)
                                .attack(this::performMeleeAttack)
                )
        );
    }

    /**
     * ConditionlessAttack does not check distance, so the reach test is done here. If the target
     * is out of reach nothing happens this round and the walk task keeps closing in; a null target
     * is treated the same way.
     */
    private void performMeleeAttack(VladWitherSubordinateEntity self) {
        LivingEntity target = self.getTarget();
        if (target == null || !self.isWithinMeleeAttackRange(target)) return;
        self.swing(InteractionHand.MAIN_HAND);
        self.doHurtTarget(target);
    }

    /** Auf diese Entity typisierte Variante von Tensuras Folgen-Task. */
    private static class SubordinateFollowOwnerWrapper extends SubordinateFollowOwner<VladWitherSubordinateEntity> {
    }

    /** Wählt das nächste Wesen im Folgebereich, das laut shouldTarget angegriffen werden soll. */
    private static class SetAttackTargetWrapper extends SetAttackTarget<VladWitherSubordinateEntity> {
        /**
         * Passes false to the superclass and then replaces its default lookup with findTarget.
         */
        SetAttackTargetWrapper() {
            super(false);
            this.targetFinder(this::findTarget);
        }

        private LivingEntity findTarget(VladWitherSubordinateEntity entity) {
            // Searches the bounding box grown by FOLLOW_RANGE on every side, keeps entities that
            // shouldTarget accepts with canBeSeenAsEnemy, and takes the one with the smallest
            // squared distance. With a follow range of 16 the box corners lie about 27.7 blocks
            // away, so a hit can lie past 16 blocks. If nothing matches it returns null.
            return entity.level().getEntitiesOfClass(
                    LivingEntity.class,
                    entity.getBoundingBox().inflate(entity.getAttributeValue(Attributes.FOLLOW_RANGE)),
                    target -> entity.shouldTarget(entity, target, LivingEntity::canBeSeenAsEnemy)
            ).stream().min((a, b) ->
                    Double.compare(a.distanceToSqr(entity), b.distanceToSqr(entity))
            ).orElse(null);
        }
    }
}
