// Stand-in for SmartBrainLib's SmartBrain: a Brain that runs the owner's sensors and behaviour groups.
package net.tslat.smartbrainlib.api.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

import net.tslat.smartbrainlib.api.SmartBrainOwner;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;
import net.tslat.smartbrainlib.api.core.sensor.ExtendedSensor;

/**
 * Each tick: every sensor scans when due; the activity is FIGHT while ATTACK_TARGET holds a value
 * and IDLE otherwise (switching stops the behaviours of the one left); then, over the core
 * behaviours and the current activity's, each stopped behaviour is offered a start and each
 * running one (including those just started) is ticked or stopped.
 */
public class SmartBrain<E extends LivingEntity & SmartBrainOwner<E>> extends Brain<E> {
    private final List<ExtendedSensor<E>> sensors;
    private final List<ExtendedBehaviour<? super E>> coreTasks;
    private final List<ExtendedBehaviour<? super E>> idleTasks;
    private final List<ExtendedBehaviour<? super E>> fightTasks;
    private boolean fighting;

    public SmartBrain(Collection<MemoryModuleType<?>> memories, List<ExtendedSensor<E>> sensors,
                      List<ExtendedBehaviour<? super E>> coreTasks, List<ExtendedBehaviour<? super E>> idleTasks,
                      List<ExtendedBehaviour<? super E>> fightTasks) {
        super(memories);
        this.sensors = sensors;
        this.coreTasks = coreTasks;
        this.idleTasks = idleTasks;
        this.fightTasks = fightTasks;
    }

    public void tick(E entity) {
        long gameTime = entity.level().getGameTime();
        for (ExtendedSensor<E> sensor : sensors) sensor.tick(entity, gameTime);

        boolean nowFighting = hasMemoryValue(MemoryModuleType.ATTACK_TARGET);
        if (nowFighting != fighting) {
            for (ExtendedBehaviour<? super E> behaviour : fighting ? fightTasks : idleTasks) {
                behaviour.doStop(entity, gameTime);
            }
            fighting = nowFighting;
        }

        List<ExtendedBehaviour<? super E>> active = new ArrayList<>(coreTasks);
        active.addAll(fighting ? fightTasks : idleTasks);
        for (ExtendedBehaviour<? super E> behaviour : active) {
            if (!behaviour.isRunning()) behaviour.tryStart(entity, gameTime);
        }
        for (ExtendedBehaviour<? super E> behaviour : active) {
            if (behaviour.isRunning()) behaviour.tickOrStop(entity, gameTime);
        }
    }
}
