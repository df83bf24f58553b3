// Stand-in for SmartBrainLib's SetRandomWalkTarget: picks a random nearby spot on the ground as the walk target.
package net.tslat.smartbrainlib.api.core.behaviour.custom.path;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;

import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;
import net.tslat.smartbrainlib.util.BrainUtils;

public class SetRandomWalkTarget<E extends PathfinderMob> extends ExtendedBehaviour<E> {
    private static final int HORIZONTAL = 10;
    private static final int VERTICAL = 7;

    @Override
    public List<MemoryModuleType<?>> getMemoryRequirements() {
        return List.of(MemoryModuleType.WALK_TARGET);
    }

    /** A spot within reach, moved up out of solid blocks and down onto the ground; none after ten tries without one. */
    @Override
    protected void start(E entity, long gameTime) {
        var random = entity.getRandom();
        var level = entity.level();
        for (int tries = 0; tries < 10; tries++) {
            BlockPos spot = entity.blockPosition().offset(
                    random.nextInt(2 * HORIZONTAL + 1) - HORIZONTAL,
                    random.nextInt(2 * VERTICAL + 1) - VERTICAL,
                    random.nextInt(2 * HORIZONTAL + 1) - HORIZONTAL);
            for (int up = 0; up < VERTICAL && level.getBlockState(spot).blocksMotion(); up++) spot = spot.above();
            for (int down = 0; down < VERTICAL && !level.getBlockState(spot.below()).blocksMotion(); down++) spot = spot.below();
            if (level.getBlockState(spot).blocksMotion() || !level.getBlockState(spot.below()).blocksMotion()) continue;
            BrainUtils.setMemory(entity, MemoryModuleType.WALK_TARGET, new WalkTarget(spot, 1.0F, 0));
            return;
        }
    }
}
