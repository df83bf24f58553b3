// Stand-in for SmartBrainLib's SetPlayerLookTarget: looks at the nearest sensed player.
package net.tslat.smartbrainlib.api.core.behaviour.custom.target;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;

import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;
import net.tslat.smartbrainlib.util.BrainUtils;

import org.jetbrains.annotations.Nullable;

public class SetPlayerLookTarget<E extends Mob> extends ExtendedBehaviour<E> {
    private static final double RANGE = 8;

    @Override
    public List<MemoryModuleType<?>> getMemoryRequirements() {
        return List.of(MemoryModuleType.NEAREST_LIVING_ENTITIES);
    }

    @Nullable
    private static Player nearestPlayer(Mob entity) {
        List<LivingEntity> nearby = BrainUtils.getMemory(entity, MemoryModuleType.NEAREST_LIVING_ENTITIES);
        if (nearby == null) return null;
        for (LivingEntity other : nearby) {
            if (other instanceof Player player && !player.isSpectator() && player.distanceToSqr(entity) <= RANGE * RANGE) {
                return player;
            }
        }
        return null;
    }

    @Override
    protected boolean checkExtraStartConditions(E entity, long gameTime) {
        return nearestPlayer(entity) != null;
    }

    @Override
    protected void start(E entity, long gameTime) {
        Player player = nearestPlayer(entity);
        // This stub turns the head directly, once. SmartBrainLib's version stores the player in
        // the LOOK_TARGET memory for a look behaviour to follow.
        if (player != null) entity.getLookControl().setLookAt(player, 30, 30);
    }
}
