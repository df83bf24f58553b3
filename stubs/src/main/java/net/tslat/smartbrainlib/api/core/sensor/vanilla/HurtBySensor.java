// Stand-in for SmartBrainLib's HurtBySensor: remembers who last hurt the owner.
package net.tslat.smartbrainlib.api.core.sensor.vanilla;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

import net.tslat.smartbrainlib.api.core.sensor.ExtendedSensor;
import net.tslat.smartbrainlib.util.BrainUtils;

public class HurtBySensor<E extends LivingEntity> extends ExtendedSensor<E> {
    public HurtBySensor() {
        scanRate = 1;
    }

    @Override
    public List<MemoryModuleType<?>> memoriesUsed() {
        return List.of(MemoryModuleType.HURT_BY_ENTITY);
    }

    /** The last attacker while it is alive (the entity forgets it 100 ticks after the hit). */
    @Override
    protected void doTick(E entity) {
        LivingEntity attacker = entity.getLastHurtByMob();
        BrainUtils.setMemory(entity, MemoryModuleType.HURT_BY_ENTITY,
                attacker != null && attacker.isAlive() ? attacker : null);
    }
}
