// Stand-in for the host class net.neoforged.neoforge.event.server.ServerStoppedEvent: only the members this project calls.
package net.neoforged.neoforge.event.server;

public class ServerStoppedEvent {
}
