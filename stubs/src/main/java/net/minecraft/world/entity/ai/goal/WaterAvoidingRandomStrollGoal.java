// Stand-in for the host class net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal: only the members this project calls.
package net.minecraft.world.entity.ai.goal;

public class WaterAvoidingRandomStrollGoal extends Goal {
}
