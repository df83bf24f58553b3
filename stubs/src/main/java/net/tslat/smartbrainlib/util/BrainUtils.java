// Stand-in for SmartBrainLib's BrainUtils: brain memory shortcuts, and the attack target kept in step with Mob.getTarget.
package net.tslat.smartbrainlib.util;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

import org.jetbrains.annotations.Nullable;

public final class BrainUtils {
    private BrainUtils() {
    }

    /** The memory's value, or null when it has none (throws, as the brain does, if it is unregistered). */
    @Nullable
    public static <T> T getMemory(LivingEntity entity, MemoryModuleType<T> memory) {
        return entity.getBrain().getMemory(memory).orElse(null);
    }

    public static boolean hasMemory(LivingEntity entity, MemoryModuleType<?> memory) {
        return entity.getBrain().hasMemoryValue(memory);
    }

    /** Sets the memory; a null value erases it. Unregistered memories are ignored by the brain. */
    public static <T> void setMemory(LivingEntity entity, MemoryModuleType<T> memory, @Nullable T value) {
        if (value == null) {
            entity.getBrain().eraseMemory(memory);
        } else {
            entity.getBrain().setMemory(memory, value);
        }
    }

    public static void clearMemory(LivingEntity entity, MemoryModuleType<?> memory) {
        entity.getBrain().eraseMemory(memory);
    }

    /**
     * The attack target: the ATTACK_TARGET memory when the brain has it registered, otherwise the
     * mob's own target.
     */
    @Nullable
    public static LivingEntity getTargetOfEntity(LivingEntity entity) {
        Brain<?> brain = entity.getBrain();
        if (brain.checkMemory(MemoryModuleType.ATTACK_TARGET, MemoryStatus.REGISTERED)) {
            return brain.getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        }
        return entity instanceof Mob mob ? mob.getTarget() : null;
    }

    /** Sets (or, for null, clears) both the ATTACK_TARGET memory and the mob's own target. */
    public static void setTargetOfEntity(LivingEntity entity, @Nullable LivingEntity target) {
        setMemory(entity, MemoryModuleType.ATTACK_TARGET, target);
        if (entity instanceof Mob mob) mob.setTarget(target);
    }
}
