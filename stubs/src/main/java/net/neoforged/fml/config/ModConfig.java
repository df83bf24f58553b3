// Stand-in for NeoForge's ModConfig: one config file of a mod, its kind and its spec.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    public ModConfig(Type type, ModConfigSpec spec) {
        this.type = type;
        this.spec = spec;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public enum Type {
        COMMON
    }
}
