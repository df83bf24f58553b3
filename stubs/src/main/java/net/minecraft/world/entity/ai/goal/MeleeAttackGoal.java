// Stand-in for the host class net.minecraft.world.entity.ai.goal.MeleeAttackGoal: only the members this project calls.
package net.minecraft.world.entity.ai.goal;

public class MeleeAttackGoal extends Goal {
}
