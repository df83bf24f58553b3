// Stand-in for the host class net.minecraft.core.HolderLookup: only the members this project calls.
package net.minecraft.core;

public class HolderLookup {
    public static class Provider {
    }
    public static class RegistryLookup<T> {
    }
}
