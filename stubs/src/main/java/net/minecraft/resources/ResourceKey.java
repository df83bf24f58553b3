// Stand-in for the host class net.minecraft.resources.ResourceKey: only the members this project calls.
package net.minecraft.resources;

public class ResourceKey<T> {
}
