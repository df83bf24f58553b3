// Stand-in for the host class net.minecraft.tags.FluidTags: only the members this project calls.
package net.minecraft.tags;

public class FluidTags {
}
