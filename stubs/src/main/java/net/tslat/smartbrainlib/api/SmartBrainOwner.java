// Stand-in for SmartBrainLib's SmartBrainOwner: an entity whose AI is a SmartBrain built from these lists.
package net.tslat.smartbrainlib.api;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import net.tslat.smartbrainlib.api.core.BrainActivityGroup;
import net.tslat.smartbrainlib.api.core.SmartBrain;
import net.tslat.smartbrainlib.api.core.sensor.ExtendedSensor;

public interface SmartBrainOwner<T extends LivingEntity & SmartBrainOwner<T>> {
    List<? extends ExtendedSensor<? extends T>> getSensors();

    BrainActivityGroup<? extends T> getCoreTasks();

    BrainActivityGroup<? extends T> getIdleTasks();

    BrainActivityGroup<? extends T> getFightTasks();

    /** One brain step: sensors, then the core and current activity's behaviours. */
    @SuppressWarnings("unchecked")
    default void tickBrain(T entity) {
        if (entity.getBrain() instanceof SmartBrain<?> brain) ((SmartBrain<T>) brain).tick(entity);
    }
}
