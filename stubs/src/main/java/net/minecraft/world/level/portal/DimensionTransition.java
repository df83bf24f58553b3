// Stand-in for the host class net.minecraft.world.level.portal.DimensionTransition: only the members this project calls.
package net.minecraft.world.level.portal;

public class DimensionTransition {
}
