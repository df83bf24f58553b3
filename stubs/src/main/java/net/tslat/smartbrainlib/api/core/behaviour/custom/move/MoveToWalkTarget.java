// Stand-in for SmartBrainLib's MoveToWalkTarget: paths the mob to its WALK_TARGET memory.
package net.tslat.smartbrainlib.api.core.behaviour.custom.move;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;

import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;
import net.tslat.smartbrainlib.util.BrainUtils;

/**
 * Walks toward the walk target with the mob's navigation. Reaching it (within its close-enough
 * distance) erases WALK_TARGET; a target the navigation cannot path to is erased and
 * CANT_REACH_WALK_TARGET_SINCE records when that began.
 */
public class MoveToWalkTarget<E extends PathfinderMob> extends ExtendedBehaviour<E> {
    /** The block the current path leads to. */
    private BlockPos pathedTo;

    public MoveToWalkTarget() {
        runFor(entity -> Integer.MAX_VALUE);
    }

    @Override
    public List<MemoryModuleType<?>> getMemoryRequirements() {
        return List.of(MemoryModuleType.WALK_TARGET, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
    }

    private static boolean reached(PathfinderMob entity, WalkTarget target) {
        BlockPos pos = target.getTarget().currentBlockPosition();
        return pos.distManhattan(entity.blockPosition()) <= target.getCloseEnoughDist();
    }

    @Override
    protected boolean checkExtraStartConditions(E entity, long gameTime) {
        WalkTarget target = BrainUtils.getMemory(entity, MemoryModuleType.WALK_TARGET);
        if (target == null) return false;
        if (reached(entity, target)) {
            BrainUtils.clearMemory(entity, MemoryModuleType.WALK_TARGET);
            return false;
        }
        return true;
    }

    @Override
    protected void start(E entity, long gameTime) {
        moveTowards(entity, gameTime);
    }

    @Override
    protected boolean shouldKeepRunning(E entity, long gameTime) {
        WalkTarget target = BrainUtils.getMemory(entity, MemoryModuleType.WALK_TARGET);
        return target != null && !reached(entity, target);
    }

    /** Paths again once the walk target has moved to another block or the last path is done. */
    @Override
    protected void tick(E entity, long gameTime) {
        WalkTarget target = BrainUtils.getMemory(entity, MemoryModuleType.WALK_TARGET);
        if (target != null && (entity.getNavigation().isDone() || !target.getTarget().currentBlockPosition().equals(pathedTo)))
            moveTowards(entity, gameTime);
    }

    @Override
    protected void stop(E entity, long gameTime) {
        WalkTarget target = BrainUtils.getMemory(entity, MemoryModuleType.WALK_TARGET);
        if (target != null && reached(entity, target)) BrainUtils.clearMemory(entity, MemoryModuleType.WALK_TARGET);
        entity.getNavigation().stop();
    }

    /** (Re)paths to the current walk target. */
    private void moveTowards(E entity, long gameTime) {
        WalkTarget target = BrainUtils.getMemory(entity, MemoryModuleType.WALK_TARGET);
        if (target == null) return;
        BlockPos pos = target.getTarget().currentBlockPosition();
        pathedTo = pos;
        if (entity.getNavigation().moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, target.getSpeedModifier())) {
            BrainUtils.clearMemory(entity, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        } else {
            BrainUtils.clearMemory(entity, MemoryModuleType.WALK_TARGET);
            if (!BrainUtils.hasMemory(entity, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE)) {
                BrainUtils.setMemory(entity, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE, gameTime);
            }
        }
    }
}
