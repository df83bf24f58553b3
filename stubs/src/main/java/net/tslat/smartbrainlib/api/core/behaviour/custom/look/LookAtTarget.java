// Stand-in for SmartBrainLib's LookAtTarget: keeps the head turned to the attack target.
package net.tslat.smartbrainlib.api.core.behaviour.custom.look;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;
import net.tslat.smartbrainlib.util.BrainUtils;

public class LookAtTarget<E extends Mob> extends ExtendedBehaviour<E> {
    @Override
    public List<MemoryModuleType<?>> getMemoryRequirements() {
        // This stub reads ATTACK_TARGET, whereas SmartBrainLib's LookAtTarget follows the
        // LOOK_TARGET memory.
        return List.of(MemoryModuleType.ATTACK_TARGET);
    }

    @Override
    protected boolean checkExtraStartConditions(E entity, long gameTime) {
        return BrainUtils.getTargetOfEntity(entity) != null;
    }

    @Override
    protected void start(E entity, long gameTime) {
        LivingEntity target = BrainUtils.getTargetOfEntity(entity);
        if (target != null) entity.getLookControl().setLookAt(target, 30, 30);
    }
}
