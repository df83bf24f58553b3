// Stand-in for SmartBrainLib's InvalidateAttackTarget: drops an attack target that can no longer be fought.
package net.tslat.smartbrainlib.api.core.behaviour.custom.target;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;

import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;
import net.tslat.smartbrainlib.util.BrainUtils;

public class InvalidateAttackTarget<E extends LivingEntity> extends ExtendedBehaviour<E> {
    /** How long the walk target may stay unreachable before the target is given up. */
    private static final long PATHFINDING_GIVE_UP = 200;

    @Override
    public List<MemoryModuleType<?>> getMemoryRequirements() {
        return List.of(MemoryModuleType.ATTACK_TARGET, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
    }

    @Override
    protected boolean checkExtraStartConditions(E entity, long gameTime) {
        return BrainUtils.getTargetOfEntity(entity) != null;
    }

    /** Clears the target if it is dead, gone, elsewhere, an untouchable player, not attackable or unreachable. */
    @Override
    protected void start(E entity, long gameTime) {
        LivingEntity target = BrainUtils.getTargetOfEntity(entity);
        if (target == null) return;
        Long cantReachSince = BrainUtils.getMemory(entity, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        boolean invalid = !target.isAlive() || target.isRemoved() || target.level() != entity.level()
                || (target instanceof Player player && (player.isCreative() || player.isSpectator()))
                || !entity.canAttack(target)
                || (cantReachSince != null && gameTime - cantReachSince > PATHFINDING_GIVE_UP);
        if (invalid) BrainUtils.setTargetOfEntity(entity, null);
    }
}
