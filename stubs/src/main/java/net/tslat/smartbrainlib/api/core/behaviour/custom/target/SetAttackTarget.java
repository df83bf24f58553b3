// Stand-in for SmartBrainLib's SetAttackTarget: picks a target with its finder and makes it the attack target.
package net.tslat.smartbrainlib.api.core.behaviour.custom.target;

import java.util.List;
import java.util.function.Function;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;
import net.tslat.smartbrainlib.util.BrainUtils;

import org.jetbrains.annotations.Nullable;

public class SetAttackTarget<E extends LivingEntity> extends ExtendedBehaviour<E> {
    private Function<? super E, ? extends LivingEntity> targetFinder;

    /**
     * With {@code usingNearestLiving} the default finder takes the nearest sensed living entity
     * the owner can attack; without it, whoever last hurt the owner.
     */
    public SetAttackTarget(boolean usingNearestLiving) {
        this.targetFinder = usingNearestLiving ? SetAttackTarget::nearestAttackable
                : entity -> BrainUtils.getMemory(entity, MemoryModuleType.HURT_BY_ENTITY);
    }

    /** Replaces how the target is found; a null result means no target. */
    public SetAttackTarget<E> targetFinder(Function<? super E, ? extends LivingEntity> finder) {
        this.targetFinder = finder;
        return this;
    }

    @Nullable
    private static LivingEntity nearestAttackable(LivingEntity entity) {
        List<LivingEntity> nearby = BrainUtils.getMemory(entity, MemoryModuleType.NEAREST_LIVING_ENTITIES);
        if (nearby == null) return null;
        for (LivingEntity other : nearby) {
            if (other.isAlive() && entity.canAttack(other)) return other;
        }
        return null;
    }

    @Override
    public List<MemoryModuleType<?>> getMemoryRequirements() {
        return List.of(MemoryModuleType.ATTACK_TARGET, MemoryModuleType.HURT_BY_ENTITY,
                MemoryModuleType.NEAREST_LIVING_ENTITIES);
    }

    @Override
    protected boolean checkExtraStartConditions(E entity, long gameTime) {
        return BrainUtils.getTargetOfEntity(entity) == null;
    }

    @Override
    protected void start(E entity, long gameTime) {
        LivingEntity target = targetFinder.apply(entity);
        if (target != null && target.isAlive()) BrainUtils.setTargetOfEntity(entity, target);
    }
}
