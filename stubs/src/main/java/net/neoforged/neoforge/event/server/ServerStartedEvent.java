// Stand-in for NeoForge's ServerStartedEvent: the server has started (game bus).
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    /** For the launcher: post on NeoForge.EVENT_BUS after ServerStartingEvent and RegisterCommandsEvent. */
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
