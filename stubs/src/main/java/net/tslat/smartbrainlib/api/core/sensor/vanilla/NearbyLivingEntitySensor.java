// Stand-in for SmartBrainLib's NearbyLivingEntitySensor: the living entities around the owner, nearest first.
package net.tslat.smartbrainlib.api.core.sensor.vanilla;

import java.util.Comparator;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

import net.tslat.smartbrainlib.api.core.sensor.ExtendedSensor;
import net.tslat.smartbrainlib.util.BrainUtils;

public class NearbyLivingEntitySensor<E extends LivingEntity> extends ExtendedSensor<E> {
    /** Half the side of the box searched around the owner. */
    private static final double RADIUS = 16;

    @Override
    public List<MemoryModuleType<?>> memoriesUsed() {
        return List.of(MemoryModuleType.NEAREST_LIVING_ENTITIES);
    }

    @Override
    protected void doTick(E entity) {
        List<LivingEntity> nearby = entity.level().getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(RADIUS), other -> other != entity && other.isAlive());
        nearby.sort(Comparator.comparingDouble(other -> other.distanceToSqr(entity)));
        BrainUtils.setMemory(entity, MemoryModuleType.NEAREST_LIVING_ENTITIES, nearby);
    }
}
