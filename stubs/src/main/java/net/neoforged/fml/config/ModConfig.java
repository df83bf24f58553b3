// Stand-in for NeoForge's ModConfig: one config file of a mod, its kind, its spec and its file name.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    /** The file's name in the config folder, e.g. modid-common.toml. */
    public String getFileName() {
        return fileName;
    }

    public enum Type {
        COMMON
    }
}
