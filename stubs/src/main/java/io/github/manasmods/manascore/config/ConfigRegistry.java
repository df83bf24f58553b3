// Stand-in for ManasCore's ConfigRegistry: keeps one config object per class.
package io.github.manasmods.manascore.config;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.Tensura;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigRegistry {
    private ConfigRegistry() {}

    private static final Map<Class<?>, ManasConfig> CONFIGS = new ConcurrentHashMap<>();

    static {
        // The host mods load before any add-on: Tensura registers its configs and content.
        Tensura.init();
    }

    /** Loads the config's saved values and keeps it; a later config of the same class replaces it. */
    public static <T extends ManasConfig> void registerConfig(T config) {
        config.load();
        CONFIGS.put(config.getClass(), config);
    }

    /** The registered config of that class, or null when none was registered. */
    @SuppressWarnings("unchecked")
    public static <T extends ManasConfig> T getConfig(Class<T> type) {
        return (T) CONFIGS.get(type);
    }
}
