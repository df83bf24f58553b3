// Stand-in for SmartBrainLib's SetRandomWalkTarget: picks a random nearby spot as the walk target.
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

    @Override
    protected void start(E entity, long gameTime) {
        var random = entity.getRandom();
        BlockPos spot = entity.blockPosition().offset(
                random.nextInt(2 * HORIZONTAL + 1) - HORIZONTAL,
                random.nextInt(2 * VERTICAL + 1) - VERTICAL,
                random.nextInt(2 * HORIZONTAL + 1) - HORIZONTAL);
        BrainUtils.setMemory(entity, MemoryModuleType.WALK_TARGET, new WalkTarget(spot, 1.0F, 0));
    }
}
