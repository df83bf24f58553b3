// Stand-in for NeoForge's ClientPlayerNetworkEvent: the client's connection to a server (LoggingOut:
// it is closing).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut() {}
    }
}
