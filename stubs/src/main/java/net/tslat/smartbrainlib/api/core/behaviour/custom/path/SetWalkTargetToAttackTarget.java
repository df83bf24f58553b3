// Stand-in for SmartBrainLib's SetWalkTargetToAttackTarget: walks toward the attack target.
package net.tslat.smartbrainlib.api.core.behaviour.custom.path;

import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;

import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;
import net.tslat.smartbrainlib.util.BrainUtils;

public class SetWalkTargetToAttackTarget<E extends PathfinderMob> extends ExtendedBehaviour<E> {
    private BiFunction<E, LivingEntity, Float> speedMod = (entity, target) -> 1.0F;

    /** The speed modifier to chase with, per owner and target. */
    @SuppressWarnings("unchecked")
    public <T extends E> SetWalkTargetToAttackTarget<T> speedMod(BiFunction<T, LivingEntity, Float> speedModifier) {
        this.speedMod = (BiFunction<E, LivingEntity, Float>) (BiFunction<?, LivingEntity, Float>) speedModifier;
        return (SetWalkTargetToAttackTarget<T>) this;
    }

    @Override
    public List<MemoryModuleType<?>> getMemoryRequirements() {
        return List.of(MemoryModuleType.ATTACK_TARGET, MemoryModuleType.WALK_TARGET);
    }

    @Override
    protected boolean checkExtraStartConditions(E entity, long gameTime) {
        return BrainUtils.getTargetOfEntity(entity) != null;
    }

    /** Re-aimed every brain tick, so the walk target follows the moving target. */
    @Override
    protected void start(E entity, long gameTime) {
        LivingEntity target = BrainUtils.getTargetOfEntity(entity);
        if (target == null) return;
        // This stub always sets the walk target, with close-enough distance 0. SmartBrainLib's
        // version instead clears it while the target is in sight and in melee range, and also sets
        // LOOK_TARGET.
        BrainUtils.setMemory(entity, MemoryModuleType.WALK_TARGET,
                new WalkTarget(target.blockPosition(), speedMod.apply(entity, target), 0));
    }
}
