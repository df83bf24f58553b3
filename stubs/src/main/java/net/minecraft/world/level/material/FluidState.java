// Stand-in for the host class net.minecraft.world.level.material.FluidState: only the members this project calls.
package net.minecraft.world.level.material;

public class FluidState {
}
