// Stand-in for NeoForge's RegisterKeyMappingsEvent: mods add their key bindings (mod bus).
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping> keyMappings = new ArrayList<>();

    /** For the launcher: post on the mod bus; getKeyMappings() lists what was added. */
    public RegisterKeyMappingsEvent() {}

    public void register(KeyMapping key) {
        keyMappings.add(key);
    }
}
