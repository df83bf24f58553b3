// Stand-in for Minecraft's Fluid: a kind of fluid (water, lava, or none) and its full-block state.
package net.minecraft.world.level.material;

public class Fluid {
    private final boolean source;
    private final FluidState defaultState;

    Fluid(boolean source) {
        this.source = source;
        this.defaultState = new FluidState(this, source ? 8 : 7);
    }

    /** Whether this is a still (source) fluid rather than a flowing one. */
    boolean isSourceFluid() { return source; }

    public FluidState defaultFluidState() { return defaultState; }
}
