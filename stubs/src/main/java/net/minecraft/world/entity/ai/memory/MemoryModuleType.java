// Stand-in for Minecraft's MemoryModuleType: the key of one kind of brain memory, typed by its value.
package net.minecraft.world.entity.ai.memory;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<LivingEntity> ATTACK_TARGET = new MemoryModuleType<>("attack_target");
    public static final MemoryModuleType<WalkTarget> WALK_TARGET = new MemoryModuleType<>("walk_target");
    public static final MemoryModuleType<Long> CANT_REACH_WALK_TARGET_SINCE = new MemoryModuleType<>("cant_reach_walk_target_since");
    public static final MemoryModuleType<UUID> ANGRY_AT = new MemoryModuleType<>("angry_at");
    public static final MemoryModuleType<LivingEntity> HURT_BY_ENTITY = new MemoryModuleType<>("hurt_by_entity");
    public static final MemoryModuleType<List<LivingEntity>> NEAREST_LIVING_ENTITIES = new MemoryModuleType<>("nearest_living_entities");

    private final String name;

    public MemoryModuleType(String name) {
        this.name = name;
    }

    /**
     * Gives the bare name, such as attack_target, while the game's memory types print their
     * registry key, such as minecraft:attack_target.
     */
    @Override
    public String toString() {
        return name;
    }
}
