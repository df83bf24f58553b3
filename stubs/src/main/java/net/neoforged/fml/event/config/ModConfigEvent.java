// Stand-in for NeoForge's ModConfigEvent: a mod config was loaded (posted on the mod bus).
package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;

public class ModConfigEvent extends Event implements IModBusEvent {
    private final ModConfig config;

    /** For the launcher: the config (from ModContainer.getConfigs()) whose values are now loaded. */
    public ModConfigEvent(ModConfig config) {
        this.config = config;
    }

    public ModConfig getConfig() {
        return config;
    }
}
