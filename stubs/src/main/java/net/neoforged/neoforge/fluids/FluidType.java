// Stand-in for the host class net.neoforged.neoforge.fluids.FluidType: only the members this project calls.
package net.neoforged.neoforge.fluids;

public class FluidType {
}
