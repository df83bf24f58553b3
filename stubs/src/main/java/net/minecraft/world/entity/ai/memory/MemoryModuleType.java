// Stand-in for the host class net.minecraft.world.entity.ai.memory.MemoryModuleType: only the members this project calls.
package net.minecraft.world.entity.ai.memory;

public class MemoryModuleType {
}
