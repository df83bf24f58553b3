// Stand-in for Minecraft's MobSpawnType: why a mob was spawned.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL,
    CHUNK_GENERATION,
    MOB_SUMMONED,
    JOCKEY,
    EVENT,
    REINFORCEMENT,
    SPAWN_EGG,
    PATROL
}
