// Stand-in for Tensura's SubordinateFollowOwner: a subordinate told to follow walks back to its owner.
package io.github.manasmods.tensura.entity.ai.behaviour.path;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;
import net.tslat.smartbrainlib.util.BrainUtils;

/** Starts when the owner is more than START_DISTANCE away; walks until within STOP_DISTANCE. */
public class SubordinateFollowOwner<E extends TensuraTamableEntity> extends ExtendedBehaviour<E> {
    private static final double START_DISTANCE = 10;
    private static final int STOP_DISTANCE = 3;

    @Override
    public List<MemoryModuleType<?>> getMemoryRequirements() {
        return List.of(MemoryModuleType.WALK_TARGET);
    }

    @Override
    protected boolean checkExtraStartConditions(E entity, long gameTime) {
        LivingEntity owner = entity.getOwner();
        return owner != null && !entity.isOrderedToSit() && entity.getOwnerCommand() == TensuraTamableEntity.FOLLOW
                && entity.distanceToSqr(owner) > START_DISTANCE * START_DISTANCE;
    }

    @Override
    protected void start(E entity, long gameTime) {
        LivingEntity owner = entity.getOwner();
        if (owner != null) BrainUtils.setMemory(entity, MemoryModuleType.WALK_TARGET, new WalkTarget(new BlockPosTracker(owner.blockPosition()), 1.0F, STOP_DISTANCE));
    }
}
