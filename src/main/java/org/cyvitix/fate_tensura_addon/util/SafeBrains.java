package org.cyvitix.fate_tensura_addon.util;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.tslat.smartbrainlib.util.BrainUtils;

import org.jetbrains.annotations.Nullable;

/**
 * Utility methods for working with SmartBrainLib entity brains while tolerating entities whose
 * brains do not register the memories that SmartBrainLib expects.
 */
public final class SafeBrains {
    private SafeBrains() {}

    /**
     * Retrieves the current attack target for the provided entity, falling back to the vanilla
     * mob target when the entity's brain does not register the attack target memory.
     *
     * @param entity the entity to inspect
     * @return the current target or {@code null} if there is none
     */
    @Nullable
    public static LivingEntity target(LivingEntity entity) {
        // A vanilla Brain throws when an unregistered memory is read, so the attack target memory
        // is checked before SmartBrainLib is asked for it.
        if (!entity.getBrain().checkMemory(MemoryModuleType.ATTACK_TARGET, MemoryStatus.REGISTERED)) {
            // Entities that are not a Mob and lack the memory have no target source here, so they
            // always yield null.
            return entity instanceof Mob mob ? mob.getTarget() : null;
        }
        return BrainUtils.getTargetOfEntity(entity);
    }
}
