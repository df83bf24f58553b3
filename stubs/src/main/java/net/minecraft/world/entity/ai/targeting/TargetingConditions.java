// Stand-in for the host class net.minecraft.world.entity.ai.targeting.TargetingConditions: only the members this project calls.
package net.minecraft.world.entity.ai.targeting;

public class TargetingConditions {
}
