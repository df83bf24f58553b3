// Stand-in for the host class net.minecraft.world.entity.ai.memory.MemoryStatus: only the members this project calls.
package net.minecraft.world.entity.ai.memory;

public class MemoryStatus {
}
