// Stand-in for Tensura's TensuraBehaviourHelper: ready-made SmartBrain behaviours of Tensura mobs.
package io.github.manasmods.tensura.entity.ai.behaviour;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;
import net.tslat.smartbrainlib.api.core.behaviour.custom.path.SetRandomWalkTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.target.SetAttackTarget;
import net.tslat.smartbrainlib.util.BrainUtils;

public final class TensuraBehaviourHelper {
    private TensuraBehaviourHelper() {}

    /** Strolls at random while the mob was told to wander. */
    public static <E extends TensuraTamableEntity> ExtendedBehaviour<E> getMoveToWanderPos() {
        return new SetRandomWalkTarget<E>().startCondition(TensuraTamableEntity::isWandering);
    }

    /** Attacks the nearest sensed creature that is prey, unless sitting or passive. */
    public static <E extends TensuraTamableEntity> ExtendedBehaviour<E> getPreyTargeting(E entity, Predicate<LivingEntity> prey) {
        return new SetAttackTarget<E>(true).targetFinder(self -> {
            List<LivingEntity> nearby = BrainUtils.getMemory(self, MemoryModuleType.NEAREST_LIVING_ENTITIES);
            if (nearby == null) return null;
            for (LivingEntity other : nearby) {
                if (other.isAlive() && prey.test(other) && self.canAttack(other)) return other;
            }
            return null;
        }).startCondition(self -> !self.isOrderedToSit() && self.getBehaviour() != TensuraTamableEntity.PASSIVE);
    }
}
