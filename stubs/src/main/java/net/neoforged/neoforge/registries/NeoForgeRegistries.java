// Stand-in for the host class net.neoforged.neoforge.registries.NeoForgeRegistries: only the members this project calls.
package net.neoforged.neoforge.registries;

public class NeoForgeRegistries {
    public static class Keys {
    }
}
