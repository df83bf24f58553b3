// Stand-in for the host class net.minecraft.world.entity.ai.navigation.GroundPathNavigation: only the members this project calls.
package net.minecraft.world.entity.ai.navigation;

public class GroundPathNavigation extends PathNavigation {
}
