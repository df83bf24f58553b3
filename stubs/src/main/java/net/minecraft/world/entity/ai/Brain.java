// Stand-in for the host class net.minecraft.world.entity.ai.Brain: only the members this project calls.
package net.minecraft.world.entity.ai;

public class Brain {
    public static class Provider<T> {
    }
}
