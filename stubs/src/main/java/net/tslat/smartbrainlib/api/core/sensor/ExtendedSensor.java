// Stand-in for SmartBrainLib's ExtendedSensor: fills brain memories from the world every few ticks.
package net.tslat.smartbrainlib.api.core.sensor;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public abstract class ExtendedSensor<E extends LivingEntity> {
    /** Ticks between scans. */
    protected int scanRate = 20;
    private long nextScan;

    /** The memories this sensor writes; the brain registers them. */
    public abstract List<MemoryModuleType<?>> memoriesUsed();

    /** Scans when due. */
    public final void tick(E entity, long gameTime) {
        if (gameTime < nextScan) return;
        nextScan = gameTime + scanRate;
        doTick(entity);
    }

    protected abstract void doTick(E entity);
}
