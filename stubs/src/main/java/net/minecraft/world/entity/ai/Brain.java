// Stand-in for Minecraft's Brain: a mob's memories (registered types, each empty or holding a value).
package net.minecraft.world.entity.ai;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Optional<?>> memories = new HashMap<>();

    public Brain(Collection<? extends MemoryModuleType<?>> memoryTypes) {
        for (MemoryModuleType<?> type : memoryTypes) memories.put(type, Optional.empty());
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        Optional<?> value = memories.get(type);
        return value == null ? Optional.empty() : (Optional<U>) value;
    }

    public boolean hasMemoryValue(MemoryModuleType<?> type) {
        return getMemory(type).isPresent();
    }

    public boolean checkMemory(MemoryModuleType<?> type, MemoryStatus status) {
        Optional<?> value = memories.get(type);
        return switch (status) {
            case REGISTERED -> value != null;
            case VALUE_PRESENT -> value != null && value.isPresent();
            case VALUE_ABSENT -> value != null && value.isEmpty();
        };
    }

    /** Stores the value (null empties the memory); a type set for the first time becomes registered. */
    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        memories.put(type, Optional.ofNullable(value));
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        if (memories.containsKey(type)) memories.put(type, Optional.empty());
    }

    /** Makes a brain for an entity; the plain provider registers no memories. */
    public static class Provider<E extends LivingEntity> {
        public Brain<E> makeBrain() {
            return new Brain<>(java.util.List.of());
        }
    }
}
