// Stand-in for the host class net.neoforged.neoforge.event.server.ServerStoppingEvent: only the members this project calls.
package net.neoforged.neoforge.event.server;

public class ServerStoppingEvent {
}
