// Stand-in for NeoForge's RegisterPayloadHandlersEvent: mods declare their network payloads (mod bus).
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    /** For the launcher: post once on the mod bus; what is registered shows in NetworkRegistry.registrations(). */
    public RegisterPayloadHandlersEvent() {}

    /** A registrar for payloads of the given version. */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version);
    }
}
