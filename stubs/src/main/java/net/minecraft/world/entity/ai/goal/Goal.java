// Stand-in for the host class net.minecraft.world.entity.ai.goal.Goal: only the members this project calls.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
    public static class Flag {
    }
}
