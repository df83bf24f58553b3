// Stand-in for NeoForge's ServerStoppedEvent: the server has stopped (game bus).
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class ServerStoppedEvent extends ServerLifecycleEvent {
    /** For the launcher: post on NeoForge.EVENT_BUS last; afterwards this server is no longer the running one. */
    public ServerStoppedEvent(MinecraftServer server) {
        super(server);
        if (ServerLifecycleHooks.getCurrentServer() == server) ServerLifecycleHooks.setCurrentServer(null);
    }
}
