// Stand-in for the host class net.minecraft.world.entity.ai.navigation.PathNavigation: only the members this project calls.
package net.minecraft.world.entity.ai.navigation;

public abstract class PathNavigation {
}
