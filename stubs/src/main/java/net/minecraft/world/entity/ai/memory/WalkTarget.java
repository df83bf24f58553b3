// Stand-in for the host class net.minecraft.world.entity.ai.memory.WalkTarget: only the members this project calls.
package net.minecraft.world.entity.ai.memory;

public class WalkTarget {
}
