// Stand-in for the host class net.neoforged.fml.config.ModConfig: only the members this project calls.
package net.neoforged.fml.config;

public class ModConfig {
    public static class Type {
    }
}
