// Stand-in for the host class net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

public class ClientPlayerNetworkEvent {
    public static class LoggingOut {
    }
}
