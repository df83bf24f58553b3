// Stand-in for the host class net.neoforged.neoforge.event.ServerChatEvent: only the members this project calls.
package net.neoforged.neoforge.event;

public class ServerChatEvent {
}
