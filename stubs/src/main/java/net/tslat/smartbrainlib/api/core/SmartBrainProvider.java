// Stand-in for SmartBrainLib's SmartBrainProvider: builds the owner's SmartBrain from its sensors and task groups.
package net.tslat.smartbrainlib.api.core;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

import net.tslat.smartbrainlib.api.SmartBrainOwner;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;
import net.tslat.smartbrainlib.api.core.sensor.ExtendedSensor;

public class SmartBrainProvider<E extends LivingEntity & SmartBrainOwner<E>> extends Brain.Provider<E> {
    private final E owner;
    /** Whether the memories are meant to be kept in the entity's save data (brains are not saved here). */
    private final boolean saveMemories;

    public SmartBrainProvider(E owner) {
        this(owner, false);
    }

    public SmartBrainProvider(E owner, boolean saveMemories) {
        this.owner = owner;
        this.saveMemories = saveMemories;
    }

    /** Asks the owner for its sensors and groups, and registers every memory they use. */
    @Override
    @SuppressWarnings("unchecked")
    public Brain<E> makeBrain() {
        List<ExtendedSensor<E>> sensors = new ArrayList<>();
        for (ExtendedSensor<? extends E> sensor : owner.getSensors()) sensors.add((ExtendedSensor<E>) sensor);
        List<ExtendedBehaviour<? super E>> core = tasks(owner.getCoreTasks());
        List<ExtendedBehaviour<? super E>> idle = tasks(owner.getIdleTasks());
        List<ExtendedBehaviour<? super E>> fight = tasks(owner.getFightTasks());

        Set<MemoryModuleType<?>> memories = new LinkedHashSet<>();
        memories.add(MemoryModuleType.ATTACK_TARGET);
        for (ExtendedSensor<E> sensor : sensors) memories.addAll(sensor.memoriesUsed());
        for (List<ExtendedBehaviour<? super E>> group : List.of(core, idle, fight)) {
            for (ExtendedBehaviour<? super E> behaviour : group) memories.addAll(behaviour.getMemoryRequirements());
        }
        return new SmartBrain<>(memories, sensors, core, idle, fight);
    }

    @SuppressWarnings("unchecked")
    private static <E extends LivingEntity> List<ExtendedBehaviour<? super E>> tasks(BrainActivityGroup<? extends E> group) {
        return new ArrayList<>((List<ExtendedBehaviour<? super E>>) (List<?>) group.getBehaviours());
    }
}
