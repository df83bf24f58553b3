// Stand-in for the host class net.minecraft.resources.ResourceLocation: only the members this project calls.
package net.minecraft.resources;

public class ResourceLocation {
}
