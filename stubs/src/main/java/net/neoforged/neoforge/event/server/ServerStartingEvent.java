// Stand-in for NeoForge's ServerStartingEvent: the server is starting (game bus).
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class ServerStartingEvent extends ServerLifecycleEvent {
    /** For the launcher: post on NeoForge.EVENT_BUS; from here on this is the running server (ServerLifecycleHooks). */
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
        ServerLifecycleHooks.setCurrentServer(server);
    }
}
